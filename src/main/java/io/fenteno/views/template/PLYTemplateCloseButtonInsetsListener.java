/*
 * Forwards window-inset changes on a view to a static helper of the owning template fragment,
 * which adjusts the close button for those insets.
 */
package io.fenteno.views.template;

import android.view.View;
import android.view.WindowInsets;

public final class PLYTemplateCloseButtonInsetsListener implements View.OnApplyWindowInsetsListener {
  public final PLYTemplateFragment fragment;

  public PLYTemplateCloseButtonInsetsListener(PLYTemplateFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
    PLYTemplateFragment.applyCloseButtonInsets(fragment, view, insets);
    // Returns the insets unchanged, so they are passed on unconsumed.
    return insets;
  }
}
