/*
 * Builds the navigation drawer content as a vertical list of fourteen entries, each an icon glyph
 * from the icomoon font beside a Nepali category label. Entry i takes label arr[i] and glyph
 * iconarr[i], so the two arrays must keep the same length and order. Each entry's tag holds its
 * index as a string, and a tap passes that string to ListPosts.setEnvironment, so the Context
 * given to Drawer must be a ListPosts activity. The indexes 1 to 13 match the numbers
 * FetchPosts.pull maps to sections, and 0 falls to its default.
 */
package com.soltarix.ratopatireader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Drawer {
    Context context;
    Drawer(Context context){
        this.context=context;
    }
    public View getDrawer(){
        LinearLayout ll=new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        String []arr={"सबै समाचार","राजनीति","ताजा समाचार","देश","विश्व","विज्ञान/प्रविधि","स्वास्थ्य/शैली","मनोरञ्जन","पत्रपत्रिकाबाट","मोडेल","रोचकै रोचक","साहित्य","खेलकूद","अन्तरवार्ता"};
        // Private-use glyphs that only mean something in the icomoon font.
        String []iconarr={"\ue901","\ue921","\ue9a9","\ue947","\ue9ca","\ue9a5","\ue998","\ue95b","\ue904","\ue9dd","\ue99f","\ue906","\ueaa8","\ue971"};
        int i=0;
        // The font is loaded from assets once per getDrawer call and shared by all entries.
        Typeface icomoon=Typeface.createFromAsset(context.getAssets(),"icomoon.ttf");
        // color is true in day mode; in night mode the icons keep the default text colour.
        Boolean color=!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("nightmode", false);
        for(String key:arr) {
            DrawerEntryLayout dl=new DrawerEntryLayout(context);
            // iconarr[i] is read before i++ runs, and i++ passes the old value, so the first entry
            // gets index 0 with glyph iconarr[0], and so on.
            dl.build(key,iconarr[i],icomoon,color,i++);
            ll.addView(dl);
        }
        return ll;
    }



    /**
     * An inner class, so it can reach Drawer.this.context; build has to be called once after
     * construction to create its children.
     */
    private class DrawerEntryLayout extends RelativeLayout{

        View bottomBorder;
        TextView icon,label;

        public DrawerEntryLayout(Context context) {
            super(context);
        }
        public void build(String labelName,String icontext,Typeface icomoon,Boolean color,int index){
            //Seting Layout Paramaeters for entire drawer
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            this.setLayoutParams(params);
            // Top padding only; the 2px border at the bottom separates the entries.
            this.setPadding(0,getPixels(10),0,0);

            //Settting Layout Parameters for icon
            icon=new TextView(Drawer.this.context);
            RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(getPixels(40),getPixels(40));
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
            icon.setLayoutParams(layoutParams);
            int pix=getPixels(6);
            icon.setPadding(pix,pix,pix,pix);
            icon.setText(icontext);
            icon.setTypeface(icomoon);
            icon.setTextSize(28);
            icon.setLineSpacing(5,1);
            if(color) {
                // Icon colours cycle by index%4, so entries 0, 4, 8 and 12 share the first colour
                // and 1, 5, 9 and 13 the second.
                switch(index%4) {
                    case 0: {
                        icon.setTextColor(0xffff5722);
                        break;
                    }
                    case 1: {
                        icon.setTextColor(0xff9c27b0);
                        break;
                    }
                    case 2: {
                        icon.setTextColor(0xff3f51b5);
                        break;
                    }
                    case 3: {
                        icon.setTextColor(0xff4caf50);
                        break;
                    }
                }
            }
            // Every entry reuses id 1, which is enough because RIGHT_OF resolves among this
            // entry's own children.
            icon.setId(1);

            //Settting Layout Parameters for label
            RelativeLayout.LayoutParams labelParams=
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
            labelParams.addRule(RelativeLayout.RIGHT_OF,icon.getId());
            labelParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);

            label=new TextView(Drawer.this.context);
            label.setText(labelName);
            label.setTextSize(24);
            label.setLayoutParams(labelParams);

            //Setting Parameters for bottom border
            bottomBorder=new View(Drawer.this.context);
            bottomBorder.setBackgroundColor(0xaa999999);
            RelativeLayout.LayoutParams borderParams=
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            2
                    );
            // The height above is 2 raw pixels, not dp, so the border looks thinner on denser
            // screens.
            borderParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomBorder.setLayoutParams(borderParams);


            //Adding views to Drawer Layout
            this.addView(icon);
            this.addView(label);
            this.addView(bottomBorder);
            //Adding category based on the index embedded in tag to onClick handler
            this.setTag(""+index);
            // The cast to ListPosts throws ClassCastException if the drawer was built with any
            // other Context.
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ListPosts) Drawer.this.context).setEnvironment((String)v.getTag());
                }
            });
            this.requestLayout();
        }

        /**
         * Same dp-to-pixel conversion as the card layouts, using this entry's resources.
         */
        private int getPixels(int dipValue) {
            Resources r = getResources();
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    dipValue, r.getDisplayMetrics());
            return px;
        }
    }
}
