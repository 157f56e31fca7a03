/*
 * Binds HomeScreen's rootView field to the activity's android.R.id.content view, requiring that
 * view to exist, and clears the field again on unbind.
 */
package com.fentario.babyhuts;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

public class HomeScreen$$ViewBinder<T extends HomeScreen> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.content, "field 'rootView'");
    target.rootView = finder.castView(view, android.R.id.content, "field 'rootView'");
  }

  @Override public void unbind(T target) {
    target.rootView = null;
  }
}
