/*
 * A ListView whose height is not capped by its parent, so it can sit inside a scrolling container
 * and show all of its rows instead of scrolling them itself.
 */
package com.tallarex.ssknife.heartbeat;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

public class ListViewForScrollView extends ListView
{
    public ListViewForScrollView(Context context)
    {
        super(context);
        Log.e("tj","listview 1");
    }

    public ListViewForScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        Log.e("tj","listview 2");
    }

    public ListViewForScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        Log.e("tj","listview 3");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Let the list grow to its full height so it can sit inside a ScrollView
        int heightSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        Log.e("tj","measure 01");
        // MeasureSpec keeps the mode in its top two bits, so the size is shifted right by two to
        // fit in the rest. AT_MOST then lets the list take whatever height its rows need.
        super.onMeasure(widthMeasureSpec, heightSpec);

    }
}
