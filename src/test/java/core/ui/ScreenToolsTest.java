/*
 * Robolectric tests for screen helpers reached from the main BaseScreen of the sample AppActivity:
 * share intents, confirm, list and custom dialogs, the progress dialog, toasts, the item adapter
 * and the soft keyboard. setUp starts the activity and takes its content screen, which supplies
 * the helpers. Many callbacks are posted to the main looper, so tests advance it with idleFor
 * before checking results. Shared Intents are read back from the chooser that the activity
 * started.
 */
package core.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.app.AppActivity;
import com.example.app.Host;
import com.example.app.R;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import core.AppException;
import core.AsyncRequest;
import core.files.FileUtils;
import core.ui.dialog.ConfirmDialog;
import core.ui.dialog.ListDialog;
import core.ui.dialog.ProgressDialogBuilder;
import core.ui.list.ArgsBuilder;
import core.ui.list.ItemAdapter;

/**
 * Compartilhamento, diálogos, listas, toasts e teclado, a partir da tela principal do aplicativo.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenToolsTest {

    private AppActivity activity;
    private BaseScreen screen;

    @Before
    public void setUp() throws Exception {
        activity = Host.start().get();
        // The controller's content is the main screen, whose fragment and helper factories the
        // tests use.
        screen = activity.getController().getContent();
    }

    private static void idleFor(long millis) {
        // Advances the main looper clock by the given time and runs whatever is due; 0 runs only
        // the tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private Intent nextShared() {
        // Sharing starts a chooser, and the actual share Intent is carried in its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareTextAndImageWithTheSignature() throws Exception {
        BaseFragment.ShareHelper share = screen.getFragment().getShareHelper();
        // A text share is text/plain with the subject, and its text is followed by a line with -
        // and then a signature line ending in an https link.
        share.shareWithSubject("Olá", "Assunto");
        Intent text = nextShared();
        assertEquals("text/plain", text.getType());
        assertEquals("Assunto", text.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).matches(
                "Olá\n-\n(Enviado pelo App Exemplo|Desenvolvido por Estúdio Exemplo) -> https://.+"));

        final boolean[] after = new boolean[1];
        // While the image is captured, a signature view whose textView2 holds an https link is
        // added to coreViewGroupSignature.
        share.shareImage(activity.findViewById(R.id.coreViewGroupRoot), null, (sender, e) -> after[0] = true);
        ViewGroup signature = activity.findViewById(R.id.coreViewGroupSignature);
        assertEquals(1, signature.getChildCount());
        assertTrue(((TextView) signature.findViewById(R.id.textView2)).getText().toString().startsWith("https://"));
        // Half a second lets the capture run and the chooser start.
        idleFor(500);
        Intent image = nextShared();
        assertEquals("image/jpeg", image.getType());
        // Whoever receives the chosen Intent gets read access to the file URI.
        assertTrue((image.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = image.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.example.app.fileprovider", uri.getAuthority());
        // The URI's last segment names the JPEG in cache/sharing, served through the app's file
        // provider.
        File jpeg = new File(new File(activity.getCacheDir(), "sharing"), uri.getLastPathSegment());
        byte[] bytes = FileUtils.readFileBytes(jpeg);
        // 0xFF 0xD8 is the JPEG start marker.
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals((byte) 0xD8, bytes[1]);
        // After more time has passed, the callback has run and the signature view has been removed
        // again.
        idleFor(500);
        assertTrue(after[0]);
        assertEquals(0, signature.getChildCount());

        final String[] chosen = new String[1];
        // The popup lists Texto and then Imagem, and each item runs its own runnable; index 1 is
        // the image one.
        share.showSharePopup(() -> chosen[0] = "texto", () -> chosen[0] = "imagem");
        ShadowAlertDialog popup = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertArrayEquals(new CharSequence[] {"Texto", "Imagem"}, popup.getItems());
        popup.clickOnItem(1);
        assertEquals("imagem", chosen[0]);
    }

    @Test
    public void confirmListAndToast() {
        final int[] which = new int[1];
        // The confirm buttons default to Sim and Não, and each listener receives the which value
        // of the clicked button.
        new ConfirmDialog().setTitle2("Apagar").setMessage2("Tem certeza?")
                .onPositive((self, dialog, w) -> which[0] = w)
                .onNegative((self, dialog, w) -> which[0] = w).show2();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Tem certeza?", shadowOf(confirm).getMessage());
        assertEquals("Sim", confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals("Não", confirm.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The click result is posted, so the looper is idled before checking it.
        idleFor(0);
        assertEquals(DialogInterface.BUTTON_NEGATIVE, which[0]);
        // With no title or message, show2 throws AppException.
        assertThrows(AppException.class, () -> new ConfirmDialog().show2());

        final StringBuilder clicked = new StringBuilder();
        // Items take either text or a string resource; clicking 1 and then 0 appends 2 and then 1.
        new ListDialog().addItem("Primeiro", v -> clicked.append(1)).addItem(R.string.app_name, v -> clicked.append(2)).show3();
        ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertArrayEquals(new CharSequence[] {"Primeiro", "App Exemplo"}, list.getItems());
        list.clickOnItem(1);
        list.clickOnItem(0);
        assertEquals("21", clicked.toString());
        // An empty list throws on show3.
        assertThrows(AppException.class, () -> new ListDialog().show3());

        // showResource shows the string as a long toast; showFor uses the length it is given.
        screen.createNotifier().showResource(R.string.app_name);
        assertEquals("App Exemplo", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        screen.createNotifier().showFor("Curto", Toaster.Duration.SHORT);
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void customDialogFilledBeforeShowAndItsButtons() {
        final int[] clicks = new int[1];
        // The callback passed to setView2 fills textView1 before the dialog appears, and the title
        // is resolved from its resource.
        screen.createDialogHelper()
                .setView2(R.layout.item, (self, handle) -> handle.holder.findTextView(R.id.textView1).setText("Conteúdo"))
                .setTitle3(R.string.core_share_title)
                .setNeutralButton2(R.string.core_dialog_confirm_yes, (self, click) -> clicks[0]++)
                .show();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Compartilhar", shadowOf(dialog).getTitle());
        assertEquals("Conteúdo", ((TextView) dialog.findViewById(R.id.textView1)).getText().toString());
        // The neutral click runs its listener once the looper idles, and the dialog closes.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idleFor(0);
        assertEquals(1, clicks[0]);
        assertFalse(dialog.isShowing());

        // cancelável: o botão só chama o listener, que fecha o diálogo com dismiss2
        final core.ui.dialog.DialogBuilder builder = screen.createDialogHelper().setCancelable(true);
        builder.setNeutralButton3("Fechar", (self, click) -> {
            clicks[0]++;
            builder.dismiss2();
        }).show();
        // Idled so that show has completed before the latest dialog is taken.
        idleFor(0);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals(2, clicks[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void progressDialogCancelsItsRequest() {
        // getDialog returns the screen's progress dialog builder, which is reused below for a
        // second show.
        ProgressDialogBuilder progress = screen.getDialog();
        progress.setTitle("Carregando").show();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // With no message set it shows Aguarde…, and it is not cancelable by default.
        assertEquals("Aguarde…", shadowOf(dialog).getMessage());
        assertFalse(shadowOf(dialog).isCancelable());
        // dismiss4 closes the dialog that show opened.
        progress.dismiss4();
        assertFalse(dialog.isShowing());

        final boolean[] cancelled = new boolean[1];
        // With a cancel listener set, cancelling the dialog reaches the request's cancel2 once the
        // looper runs.
        progress.setCancelListener(new AsyncRequest() {
            @Override
            public void cancel2() {
                cancelled[0] = true;
            }
        }).show();
        ShadowDialog.getLatestDialog().cancel();
        idleFor(0);
        assertTrue(cancelled[0]);
    }

    @Test
    public void itemAdapterRendersRowsInListAndGrid() {
        // The second row has no id column.
        ArgsBuilder[] rows = {new ArgsBuilder().putValue("id", 10).putValue("nome", "Ana"), new ArgsBuilder().putValue("nome", "Bia")};
        ListView list = new ListView(activity);
        // The renderer fills textView1 from the nome column and returns the row view; attach sets
        // the adapter on the list.
        ItemAdapter adapter = new ItemAdapter(list).setLayoutResId(R.layout.item).setRenderer((sender, item) -> {
            item.holder.findTextView(R.id.textView1).setText(item.getItem().getColumn("nome").getValue().toString());
            return item.getView();
        }).addItems(rows).attach();
        assertSame(adapter, list.getAdapter());
        // The item layout's root is the TextView itself, so getView returns it.
        assertEquals("Bia", ((TextView) adapter.getView(1, null, list)).getText().toString());
        // getItemId uses the id column when it is present (10) and otherwise the position (1).
        assertEquals(10, adapter.getItemId(0));
        assertEquals(1, adapter.getItemId(1));

        GridView grid = new GridView(activity);
        // This renderer always throws and no layout is set, which shows how rendering errors
        // surface.
        ItemAdapter failing = new ItemAdapter(grid).setRenderer((sender, item) -> {
            throw new IllegalStateException("falhou");
        }).addItems(rows).attach();
        assertSame(failing, grid.getAdapter());
        // By default the failure is raised as AppException; with setIgnoreErrors(true) a plain
        // View is returned instead.
        assertThrows(AppException.class, () -> failing.getView(0, null, grid));
        assertEquals(View.class, failing.setIgnoreErrors(true).getView(0, null, grid).getClass());
    }

    @Test
    public void keyboardFollowsTheFocusedView() {
        InputMethodManager input = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view, show leaves the keyboard hidden.
        screen.createKeyboard().show();
        assertFalse(shadowOf(input).isSoftInputVisible());
        EditText edit = new EditText(activity);
        ((ViewGroup) activity.findViewById(R.id.coreViewGroupRoot)).addView(edit);
        // Idles so that the added view is attached before focus is requested.
        idleFor(0);
        assertTrue(edit.requestFocus());
        // o Robolectric só conhece o foco que o host informa
        shadowOf(activity).setCurrentFocus(edit);
        // Once the activity reports the EditText as focused, show opens the keyboard and hide
        // closes it.
        screen.createKeyboard().show();
        assertTrue(shadowOf(input).isSoftInputVisible());
        screen.createKeyboard().hide();
        assertFalse(shadowOf(input).isSoftInputVisible());
    }

}
