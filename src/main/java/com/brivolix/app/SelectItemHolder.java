/*
 * View holder keeping a list row's label for dialogSelect's adapter.
 */
package com.brivolix.app;

import android.widget.TextView;

class SelectItemHolder {

    final MyApplication application;
    TextView label;

    SelectItemHolder(MyApplication application) {

        this.application = application;
    }
}
