/*
 * Empty BaseFragment subclass; all of its behaviour comes from BaseFragment.
 */
package core.ui.nav;

import core.ui.BaseFragment;

public class AppFragment extends BaseFragment {
}
