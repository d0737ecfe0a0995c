/*
 * Routes window-inset changes on the content view to a static helper of the owning template
 * fragment.
 */
package io.fenteno.views.template;

import android.view.View;
import android.view.WindowInsets;

public final class PLYTemplateContentInsetsListener implements View.OnApplyWindowInsetsListener {
  public final PLYTemplateFragment fragment;

  public PLYTemplateContentInsetsListener(PLYTemplateFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
    // The helper receives this fragment because it is static.
    PLYTemplateFragment.applyContentInsets(fragment, view, insets);
    // Returning the same insets leaves them unconsumed.
    return insets;
  }
}
