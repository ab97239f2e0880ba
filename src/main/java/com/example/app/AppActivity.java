package com.example.app;

/**
 * A Activity de entrada do aplicativo: o framework faz o resto.
 */
public class AppActivity extends core.ui.Activity {
}
