/*
 * Compound view that inflates an image-and-text layout into itself and lets callers set its
 * picture and label.
 */
package com.dratalio.android.cartool;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MkCompaundButton extends LinearLayout {

    private ImageView mk_button_image;
    private TextView mk_button_text;


    public MkCompaundButton( Context context, AttributeSet attrs ) {
        super( context, attrs );
        initViews( context );
    }

    public MkCompaundButton( Context context ) {
        super( context );
        initViews( context );
    }


    private void initViews( Context context ) {
        LayoutInflater inflater = LayoutInflater.from( context );
        // Inflating with this view as root adds the layout's views as its children.
        inflater.inflate( R.layout.mk_compaund_button, this );
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are bound only after the framework finishes inflating this view from XML;
        // setImage and setText depend on these fields being set.
        mk_button_image = findViewById( R.id.mk_button_image );
        mk_button_text = findViewById( R.id.mk_button_text );
    }

    public void setImage( Drawable image ) {
        mk_button_image.setImageDrawable( image );
    }

    public void setText( String text ) {
        mk_button_text.setText( text );
    }
    
}
