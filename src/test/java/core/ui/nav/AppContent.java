/*
 * Test screen: buildMain shows the main layout, and buildDetail shows the item layout with "Item "
 * plus the id in textView1.
 */
package core.ui.nav;

import android.widget.TextView;

import com.example.app.R;

import core.ui.BaseScreen;

public class AppContent extends BaseScreen {

    @Override
    public void buildMain() {
        setContentLayout(R.layout.main);
    }

    public void buildDetail(Integer id) {
        setContentLayout(R.layout.item);
        ((TextView) getActivity().findViewById(R.id.textView1)).setText("Item " + id);
    }

}
