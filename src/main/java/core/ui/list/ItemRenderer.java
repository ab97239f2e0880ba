package core.ui.list;

import android.view.View;

/**
 * Fornecido pelo aplicativo: monta a view de uma linha do {@link ItemAdapter}.
 */
public interface ItemRenderer {

	View render(Object sender, ItemContext item);

}
