/*
 * Makes new LinearLayout objects for a pool, all built on the one Context passed to the
 * constructor.
 */
package com.obnolio.ubaby.activity.shoppingguide.asymmetricgridview;

import android.content.Context;
import android.widget.LinearLayout;

public class LinearLayoutPoolObjectFactory implements PoolObjectFactory<LinearLayout> {

    private final Context context;

    public LinearLayoutPoolObjectFactory(final Context context) {
        this.context = context;
    }

    @Override
    public LinearLayout createObject() {
        // A null AttributeSet gives each layout default attributes.
        return new LinearLayout(this.context, null);
    }
}
