/*
 * Base for a screen's companion view controller that keeps no screen state of its own: every
 * accessor goes through AppProfile.getInstance().getContent(), so each call reaches whichever
 * screen is current at that moment. Two lazily created inner helpers hang off it. ShareHelper
 * sends text or a view image through core.files.ShareHelper and can add a randomly picked app
 * signature, drawn into the layout's signature group for images and appended for text. AboutScreen
 * replaces the content layout with the about page, sets the bar and the back handler, and wires
 * its three buttons to sharing and store pages.
 */
package core.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import java.util.Calendar;
import java.util.Random;

import com.outfall.core.resources.DialogStringIds;
import com.outfall.core.resources.DrawableIds;
import com.outfall.core.resources.LayoutIds;
import com.outfall.core.resources.ViewIds;
import core.ui.dialog.ConfirmDialog;
import core.ui.dialog.DialogBuilder;
import core.ui.dialog.ListDialog;

/**
 *    A classe que será utilizada pelos controladores de visão
 */

public abstract class BaseFragment {

    /**
     * Callback with no arguments, used for the two choices of the share popup.
     */
    public interface Action {

        void onAction();

    }

    /**
     * Signature handling is on from construction; subclasses turn it off through
     * setSignatureEnabled.
     */
    public class ShareHelper {

        private View signatureView;

        private final int rootId = ViewIds.coreViewGroupRoot;

        private boolean signatureEnabled;

        protected ShareHelper() {

            setSignatureEnabled(true);

        }

        private void setSignatureView(View view) {
            this.signatureView = view;
        }

        /**
         * Fills the two signature formats, one with the app name and address and one with the
         * developer name and address, then returns one of them at random, so repeated shares may
         * differ.
         */
        private String getSignatureText() {

            String[] items = new String[] {

                    getResources().getString(
                            DialogStringIds.coreShareSignature1,
                            getResources().getString(DialogStringIds.appName),
                            getResources().getString(DialogStringIds.appUrl)
                    ),

                    getResources().getString(
                            DialogStringIds.coreShareSignature2,
                            getResources().getString(DialogStringIds.appDeveloperName),
                            getResources().getString(DialogStringIds.appDeveloperUrl)
                    )};

            // nextInt(2) yields 0 or 1, covering each index of the two-item array.
            return items[new Random().nextInt(items.length)];

        }

        private void clearSignature() {

            // Returns quietly when the current layout has no signature group, so sharing still
            // works on layouts without one.
            if(!views.hasView(ViewIds.coreViewGroupSignature)) {
                return;
            }

            views.findViewGroup(ViewIds.coreViewGroupSignature).removeAllViews();

        }

        /**
         * Shrinks the launcher icon for the signature: a 192-pixel-wide icon becomes round(79.872)
         * = 80 pixels wide, with the height scaled the same way and filtering on.
         */
        private Bitmap createIcon() {

            Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                    DrawableIds.ic_launcher);

            bitmap = Bitmap.createScaledBitmap(bitmap,
                    // FIXME: substituir 'magic' numbers
                    (int) Math.round(bitmap.getWidth() * 0.416),
                    (int) Math.round(bitmap.getHeight() * 0.416), true);

            return bitmap;

        }

        private boolean isSignatureEnabled() {

            return signatureEnabled;

        }

        protected ShareHelper setSignatureEnabled(boolean value) {

            signatureEnabled = value;

            return this;

        }

        public void shareFriend() {

            new core.files.ShareHelper()
                    .withTitleRes(DialogStringIds.coreShareFriendTitle)
                    .withSubject(getResources().getString(DialogStringIds.coreShareFriendSubject,
                            getResources().getString(DialogStringIds.appName)))
                    .withText(getResources().getString(
                            DialogStringIds.coreShareFriendText,
                            getResources().getString(DialogStringIds.appName),
                            getResources().getString(DialogStringIds.appUrl)
                    )).shareText();

        }

        /**
         * Shares a snapshot of view with the signature drawn into the layout first. A null view
         * returns before anything is shown or scheduled. Both delays use Handlers tied to the
         * calling thread's Looper, so this must run on a thread that has one, normally the main
         * thread.
         */
        public void shareImage(final View view, final core.files.ShareHelper.ShareDialogListener listener, final core.files.ShareHelper.ShareCallback callback) {

            if(view == null) {
                return;
            }

            setSignatureView(view);

            if(isSignatureEnabled()) {
                showSignature();
            }

            // The capture is posted 250 ms later, after showSignature has already inflated the
            // signature into the layout.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new core.files.ShareHelper()
                            .withTitleRes(DialogStringIds.coreShareImageTitle)
                            .withView(view).withListeners(listener, callback)
                            .shareImage();
                }

            }, 250);

            // The signature is removed 1000 ms after the call, which is 750 ms after the capture
            // was posted, and only when one was shown.
            if(isSignatureEnabled()) {
                // FIXME: substituir 'magic' numbers
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clearSignature();
                    }
                }, 1000);
            }

        }

        /**
         * Shows a two-item list; each tap runs the matching Action, so neither may be null when
         * tapped.
         */
        public void showSharePopup(final Action asText, final Action asImage) {

            new ListDialog()
                    .setTitle4(DialogStringIds.coreSharePopupTitle)
                    .addItem(DialogStringIds.coreSharePopupAsText, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            asText.onAction();
                        }
                    })
                    .addItem(DialogStringIds.coreSharePopupAsImage, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            asImage.onAction();
                        }
                    }).show3();

        }

        public void shareWithSubjectRes(String text, int res) {
            shareWithSubject(text, getResources().getString(res));
        }

        /**
         * With the signature on, the text is followed by a newline, a dash, a newline and the
         * signature: "Hi" gives "Hi\n-\n" plus the signature line.
         */
        public void shareWithSubject(String text, String subject) {

            String result = text;

            if(isSignatureEnabled()) {
                result = new StringBuilder(text)
                        .append("\n")
                        .append("-")
                        .append("\n")
                        .append(getSignatureText()).toString();
            }

            new core.files.ShareHelper()
                    .withTitleRes(DialogStringIds.coreShareTitle)
                    .withSubject(subject)
                    .withText(result).shareText();

        }

        /**
         * Always clears first, so repeated calls leave a single signature, then inflates
         * core_fragment_signature into the group. The chosen signature is split on " -> " across
         * the two text views, so both signature strings must contain that separator or items[1]
         * throws.
         */
        protected void showSignature() {

            clearSignature();

            if(!views.hasView(ViewIds.coreViewGroupSignature)) {
                Log.w("Fragment.Share", "viewGroup de assinatura não encontrado");
                return;
            }

            View view = LayoutInflater.from(getActivity())
                    .inflate(LayoutIds.core_fragment_signature,
                            views.findViewGroup(ViewIds.coreViewGroupSignature));

            String[] items = getSignatureText().split(" -> ");

            ViewFinder screen = new ViewFinder().withRoot(view).setPersistRoot(true);

            screen.findTextView(ViewIds.textView1).setText(items[0]);

            screen.findTextView(ViewIds.textView2).setText(items[1]);

            screen.findImageView(ViewIds.imageView1).setImageBitmap(createIcon());

        }

    }

    /**
     * Fills the about layout and wires its buttons, reading and replacing the current screen's
     * state instead of keeping its own.
     */
    protected class AboutScreen {

        /**
         * Enlarges the launcher icon by 1.3: 96 pixels become round(124.8) = 125.
         */
        private Bitmap createAboutIcon() {

            Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                    DrawableIds.ic_launcher);

            bitmap = Bitmap.createScaledBitmap(bitmap,
                    (int) Math.round(bitmap.getWidth() * 1.3),
                    (int) Math.round(bitmap.getHeight() * 1.3), true);

            return bitmap;

        }

        /**
         * The layout is set first, because the image, text views and buttons filled below are
         * looked up in core_screen_about. The navigation menu is hidden, and back returns through
         * AppProfile.goBack.
         */
        protected void show() {

            setContentLayout(LayoutIds.core_screen_about);

            getActionBarHelper()
                    .setTitleRes(DialogStringIds.coreActionAbout)
                    .setHomeAsUp(true);

            getNavigation().hide().invalidateMenu();

            setOnBack(new BaseScreen.BackHandler() {
                @Override
                public void onBack(Object sender) {
                    AppProfile.getInstance().goBack();
                }
            });

            views.findImageView(ViewIds.imageView1).setImageBitmap(createAboutIcon());

            views.findTextView(ViewIds.textView1).setText(getResources()
                    .getString(DialogStringIds.coreAboutVersion, getAppVersion()));

            // Shows the device's current calendar year, read on each call.
            views.findTextView(ViewIds.textView2).setText(getResources()
                    .getString(DialogStringIds.coreAboutYear, Calendar.getInstance().get(Calendar.YEAR)));

            views.findButton(ViewIds.button1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppProfile.getInstance().getContent().shareApp();
                }
            });

            views.findButton(ViewIds.button2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppProfile.getInstance().getContent().openDeveloperPage(getResources().getString(DialogStringIds.appDeveloperName));
                }
            });

            views.findButton(ViewIds.button3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getShareHelper().shareFriend();
                }
            });

        }

    }

    private AboutScreen aboutScreen;

    private ShareHelper shareHelper;

    public ViewFinder views;

    /**
     * If creating the ViewFinder throws, the error is swallowed and views stays null.
     */
    public BaseFragment() {

        try {

            views = new ViewFinder();

        }catch(Exception e) {  }

    }

    /**
     * Sets the layout on the current screen from AppProfile, not on a screen stored in this
     * fragment.
     */
    protected BaseFragment setContentLayout(int layoutRes) {

        AppProfile.getInstance().getContent().setContentLayout(layoutRes);

        return this;

    }

    protected BaseFragment setOnBack(BaseScreen.BackHandler arg) {

        getHost().setOnBack(arg);

        return this;

    }

    protected BaseScreen getHost() {

        return AppProfile.getInstance().getContent();

    }

    protected Activity getActivity() {
        return AppProfile.getInstance().getContent().getActivity();
    }

    protected MenuController getNavigation() {
        return AppProfile.getInstance().getContent().getNavigation();
    }

    protected String getAppVersion() {

        return AppProfile.getInstance().getContent().getVersionName();

    }

    protected ActionBarHelper getActionBarHelper() {

        return AppProfile.getInstance().getContent().getActionBarHelper();

    }

    /**
     * Each of these factory calls gets a new object from the current screen; nothing is cached
     * here.
     */
    protected ConfirmDialog getAboutDialog() {

        return AppProfile.getInstance().getContent().createAboutDialog();

    }

    protected DialogBuilder getDialogHelper() {

        return AppProfile.getInstance().getContent().createDialogHelper();

    }

    protected Resources getResources() {

        return AppProfile.getInstance().getContent().getResources();

    }

    protected Toaster getNotifier() {

        return AppProfile.getInstance().getContent().createNotifier();

    }

    /**
     * Created on first use and then reused, so a signature setting made through it lasts for this
     * fragment.
     */
    protected ShareHelper getShareHelper() {

        if(shareHelper == null) {

            shareHelper = new ShareHelper();

        }

        return shareHelper;

    }

    protected AboutScreen getAboutScreen() {

        if(aboutScreen == null) {
            aboutScreen = new AboutScreen();
        }

        return aboutScreen;

    }

}
