package com.weldevex.dyapi;

/* aapt-generated file, do not edit */
public final class R {
    public static final class attr {
        /**
         * <p>May be a boolean value, such as "<code>true</code>" or
         * "<code>false</code>".
         * <p>This corresponds to the global attribute
         * resource symbol <code>circleCrop</code>.
         *
         * @attr name com.weldevex.dyapi:circleCrop
         */
        public static final int circleCrop=0x7f010121;
        /**
         * <p>May be a floating point value, such as "<code>1.2</code>".
         * <p>This corresponds to the global attribute
         * resource symbol <code>imageAspectRatio</code>.
         *
         * @attr name com.weldevex.dyapi:imageAspectRatio
         */
        public static final int imageAspectRatio=0x7f010120;
        /**
         * <p>May be a boolean value, such as "<code>true</code>" or
         * "<code>false</code>".
         * <p>This corresponds to the global attribute
         * resource symbol <code>imageAspectRatioAdjust</code>.
         *
         * @attr name com.weldevex.dyapi:imageAspectRatioAdjust
         */
        public static final int imageAspectRatioAdjust=0x7f01011f;
    }
    public static final class drawable {
    }
    public static final class id {
        /** 
         Constrain to the <var>axis</var> dimension and resize the <var>other</var> dimension accordingly.
         <p>For <var>axis</var>, use the same values as LinearLayout's android:orientation.
         
         */
        public static final int adjust_height=0x7f10003f;
        /** 
         Constrain to the <var>axis</var> dimension and resize the <var>other</var> dimension accordingly.
         <p>For <var>axis</var>, use the same values as LinearLayout's android:orientation.
         
         */
        public static final int adjust_width=0x7f100040;
        public static final int dy_arrow_left=0x7f1001b1;
        public static final int dy_arrow_right=0x7f1001b0;
        public static final int dy_buttons_wrap=0x7f1001b2;
        public static final int dy_carousel_button=0x7f1001b3;
        public static final int dy_carousel_button1=0x7f1001b4;
        public static final int dy_carousel_image=0x7f1001ab;
        public static final int dy_carousel_item_content=0x7f1001ae;
        public static final int dy_carousel_item_title=0x7f1001ad;
        public static final int dy_item_text_holder=0x7f1001ac;
        public static final int dy_thumbnail_content=0x7f1001b6;
        public static final int dy_thumbnail_icon=0x7f1001b8;
        public static final int dy_thumbnail_image=0x7f1001b7;
        public static final int dy_thumbnail_title=0x7f1001b5;
        public static final int llRightItemLayout=0x7f1001aa;
        public static final int llleftItemLayout1=0x7f1001a9;
        public static final int llleftItemLayout2=0x7f1001af;
        /** 
         Do not resize any dimension or crop to preserve the image's aspect ratio.
         
         */
        public static final int none=0x7f100014;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f0e000b;
    }
    public static final class layout {
        public static final int dy_one_image_carousel=0x7f040054;
        public static final int dy_simple_thumbnail_notif=0x7f040055;
    }
    public static final class string {
        public static final int app_name=0x7f090031;
        /** 
     This is a toast message which describes an internal error.
                 
         */
        public static final int common_google_play_services_unknown_issue=0x7f09001b;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0c000c;
        /** 
        Application theme.
    
         */
        public static final int AppTheme=0x7f0c00a8;
        public static final int myDialog=0x7f0c01a5;
    }
    public static final class styleable {
        /** Attributes that can be used with a LoadingImageView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #LoadingImageView_circleCrop com.weldevex.dyapi:circleCrop}</code></td><td></td></tr>
           <tr><td><code>{@link #LoadingImageView_imageAspectRatio com.weldevex.dyapi:imageAspectRatio}</code></td><td></td></tr>
           <tr><td><code>{@link #LoadingImageView_imageAspectRatioAdjust com.weldevex.dyapi:imageAspectRatioAdjust}</code></td><td></td></tr>
           </table>
           @see #LoadingImageView_circleCrop
           @see #LoadingImageView_imageAspectRatio
           @see #LoadingImageView_imageAspectRatioAdjust
         */
        public static final int[] LoadingImageView = {
            0x7f01011f, 0x7f010120, 0x7f010121
        };
        /**
          <p>This symbol is the offset where the {@link com.weldevex.dyapi.R.attr#circleCrop}
          attribute's value can be found in the {@link #LoadingImageView} array.
    
          <p>May be a boolean value, such as "<code>true</code>" or
          "<code>false</code>".
          
          @attr name com.weldevex.dyapi:circleCrop
        */
        public static final int LoadingImageView_circleCrop = 2;
        /**
          <p>This symbol is the offset where the {@link com.weldevex.dyapi.R.attr#imageAspectRatio}
          attribute's value can be found in the {@link #LoadingImageView} array.
    
          <p>May be a floating point value, such as "<code>1.2</code>".
          
          @attr name com.weldevex.dyapi:imageAspectRatio
        */
        public static final int LoadingImageView_imageAspectRatio = 1;
        /**
          <p>This symbol is the offset where the {@link com.weldevex.dyapi.R.attr#imageAspectRatioAdjust}
          attribute's value can be found in the {@link #LoadingImageView} array.
    
          <p>May be a boolean value, such as "<code>true</code>" or
          "<code>false</code>".
          
          @attr name com.weldevex.dyapi:imageAspectRatioAdjust
        */
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
    };
}
