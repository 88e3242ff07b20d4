/*
 * Single-method callback interface receiving an image path string and an int position.
 */
package com.obnolio.dayima.v2.view.txtview.richeditor;

public interface IRichImageClickListener {

    public void onClick(String imagePath, int position);
}
