/*
 * Shares plain text or a JPEG screenshot of a view through the system chooser. Callers set up a
 * helper with the with* methods, then call shareText or shareImage. Both check that a title is
 * set, call the optional before-share listener before the chooser and call the after-share
 * listener after it. For images, the view is drawn into a bitmap and written to a file whose
 * location depends on the Android version; the file is then passed as a stream extra. BeforeShare
 * and AfterShare give the listeners the helper and a ViewFinder rooted at its view.
 */
package core.files;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.view.View;

import core.AppException;
import core.AppGlobals;
import core.ui.AppProfile;
import core.ui.ViewFinder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareHelper {
    private View view;
    private String title, subject, text;
    private ShareCallback shareListener;
    private ShareDialogListener dialogListener;
    /**
     * Set by saveScreenshot and read by the chooser runnable right after it, so it holds the
     * latest capture.
     */
    private File screenshotFile;

    public static Uri getShareUri(File file) {
        // The authority must match a declared FileProvider. getUriForFile throws
        // IllegalArgumentException for a file outside that provider's configured paths.
        return FileProvider.getUriForFile(AppGlobals.appContext, getAuthority(), file);
    }

    public interface ShareDialogListener {
        void onBeforeShare(Object sender, BeforeShare share);
    }

    public interface ShareCallback {
        void onAfterShare(Object sender, AfterShare share);
    }

    public static File createSharingFile(String name, String extension) {
        return FileUtils.createTempFile("sharing", name, extension);
    }

    private void createNoMediaFile(File file) {
        // A .nomedia file makes the media scanner skip the folder, so the screenshot stays out of
        // gallery listings.
        File mediaFile = new File(file, ".nomedia");
        if (!mediaFile.exists()) {
            try {
                mediaFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                throw new AppException();
            }
        }
    }

    /**
     * This is an inner class, so each instance is also tied to an enclosing ShareHelper. options
     * gets the view as its root only when a view has been set.
     */
    public class BeforeShare {
        private ShareHelper share;

        public BeforeShare(ShareHelper share) {
            setShare(share);
            options = new ViewFinder();
            if (getView() != null) {
                options.withRoot(getView()).setPersistRoot(true);
            }
        }

        private void setShare(ShareHelper share) {
            this.share = share;
        }

        public View getView() {
            return getShare().getView();
        }

        public ShareHelper getShare() {
            return share;
        }

        public ViewFinder options;
    }

    /**
     * Same shape as BeforeShare; it is handed to the ShareCallback once sharing has been started.
     */
    public class AfterShare {
        private ShareHelper share;

        public AfterShare(ShareHelper share) {
            setShare(share);
            options = new ViewFinder();
            if (getView() != null) {
                options.withRoot(getView()).setPersistRoot(true);
            }
        }

        private void setShare(ShareHelper share) {
            this.share = share;
        }

        public View getView() {
            return getShare().getView();
        }

        public ShareHelper getShare() {
            return share;
        }

        public ViewFinder options;
    }

    private Bitmap captureView() {
        View v = getView();
        // The bitmap takes the view's current size. A view that has not been laid out has width or
        // height 0, and Bitmap.createBitmap then throws IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void setScreenshotFile(File screenshotFile) {
        this.screenshotFile = screenshotFile;
    }

    private static String getAuthority() {
        // Builds "<packageName>.fileprovider". For example, packageName "com.example.app" gives
        // "com.example.app.fileprovider".
        return String.format("%s.fileprovider", AppGlobals.packageName);
    }

    private void saveScreenshot() {
        FileOutputStream output = null;
        Bitmap bitmap = captureView();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Compresses at quality 90 of 100; the whole JPEG is held in memory before it is written.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        File file;
        // From API 23 on, the file goes to the cache sharing folder and is exposed through
        // FileProvider. Older versions write a fixed screenshot.jpg into the public Pictures
        // directory, replacing the previous one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            file = ShareHelper.createSharingFile("screenshot", "jpg");
        } else {
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "outfall");
            file = new File(file, "screenshot.jpg");
            file.getParentFile().mkdirs();
            createNoMediaFile(file.getParentFile());
        }
        setScreenshotFile(file);
        try {
            try {
                output = new FileOutputStream(file);
                output.write(stream.toByteArray());
            } catch (Exception e) {
                // Any write failure becomes a bare AppException; the finally block still closes
                // the stream.
                throw new AppException();
            }
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private String getTitle() {
        return title;
    }

    private File getScreenshotFile() {
        return screenshotFile;
    }

    private View getView() {
        return view;
    }

    private void notifyBeforeShare() {
        if (getDialogListener() != null) {
            getDialogListener().onBeforeShare(this, new BeforeShare(this));
        }
    }

    private void notifyAfterShare() {
        if (getShareListener() != null) {
            getShareListener().onAfterShare(this, new AfterShare(this));
        }
    }

    private void setDialogListener(ShareDialogListener listener) {
        this.dialogListener = listener;
    }

    private void setShareListener(ShareCallback listener) {
        this.shareListener = listener;
    }

    private String getText() {
        return text;
    }

    private String getSubject() {
        return subject;
    }

    private ShareCallback getShareListener() {
        return shareListener;
    }

    private ShareDialogListener getDialogListener() {
        return dialogListener;
    }

    private void setSubject(String subject) {
        this.subject = subject;
    }

    private void setText(String text) {
        this.text = text;
    }

    private void setTitle(String title) {
        this.title = title;
    }

    public ShareHelper withTitle(String title) {
        setTitle(title);
        return this;
    }

    public ShareHelper withView(View view) {
        this.view = view;
        return this;
    }

    public ShareHelper withSubject(String subject) {
        setSubject(subject);
        return this;
    }

    /**
     * Requires a title and text; the subject is added only when set. notifyAfterShare runs as soon
     * as startActivity returns, which means the chooser has been requested but not that the user
     * has picked a target.
     */
    public ShareHelper shareText() {
        if (getTitle() == null) {
            throw new AppException("title não definido");
        }
        if (getText() == null) {
            throw new AppException("text não definido");
        }
        notifyBeforeShare();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getText());
        if (getSubject() != null) {
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getSubject());
        }
        sendIntent.setType("text/plain");
        AppGlobals.appContext.startActivity(Intent.createChooser(sendIntent, getTitle()));
        notifyAfterShare();
        return this;
    }

    public ShareHelper shareImage() {
        if (getTitle() == null) {
            throw new AppException("title não definido");
        }
        if (getView() == null) {
            throw new AppException("view não defindia");
        }
        notifyBeforeShare();
        // new Handler() binds to the calling thread's Looper, so shareImage must be called on a
        // thread that has one. The capture runs 250 ms after onBeforeShare returns.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                saveScreenshot();
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("image/jpeg");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    i.putExtra(Intent.EXTRA_STREAM, ShareHelper.getShareUri(getScreenshotFile()));
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(getScreenshotFile()));
                }
                AppGlobals.appContext.startActivity(Intent.createChooser(i, getTitle()));
            }
        }, 250L);
        // Scheduled 500 ms out, which is 250 ms after the capture runnable; both are on the same
        // Looper, so they run in that order.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyAfterShare();
            }
        }, 500L);
        return this;
    }

    public ShareHelper withTitleRes(int resId) {
        // Resolves the string through AppProfile's content, not through AppGlobals.appContext.
        return withTitle(AppProfile.getInstance().getContent().getResources().getString(resId));
    }

    public ShareHelper withText(String text) {
        setText(text);
        return this;
    }

    /**
     * Either listener may be null; notifyBeforeShare and notifyAfterShare skip a missing one.
     */
    public ShareHelper withListeners(ShareDialogListener dialogListener, ShareCallback shareListener) {
        setDialogListener(dialogListener);
        setShareListener(shareListener);
        return this;
    }

}
