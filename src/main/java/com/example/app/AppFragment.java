package com.example.app;

import core.ui.BaseFragment;

/**
 * O fragmento do aplicativo: a tela "Sobre" e o compartilhamento vêm do framework.
 */
public class AppFragment extends BaseFragment {
}
