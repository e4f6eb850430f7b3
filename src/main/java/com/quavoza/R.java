package com.quavoza;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int layoutManager = 2130969202;
        public static final int reverseLayout = 2130969520;
        public static final int spanCount = 2130969602;
        public static final int stackFromEnd = 2130969627;

        private attr() {
        }
    }

    public static final class drawable {
        public static final int alphabet_background_color = 2131230812;
        public static final int bubble = 2131230837;
        public static final int handle = 2131232318;

        private drawable() {
        }
    }

    public static final class id {
        public static final int alphabet = 2131296341;
        public static final int fastscroller_bubble = 2131296605;
        public static final int fastscroller_handle = 2131296606;
        public static final int item_touch_helper_previous_elevation = 2131296705;
        public static final int tv_word = 2131297197;

        private id() {
        }
    }

    public static final class color {
        public static final int accent_color = 2131099673;
        public static final int alphabet_background_border_color = 2131099676;
        public static final int alphabet_background_color = 2131099677;
        public static final int alphabet_text_color = 2131099678;
        public static final int alphabet_text_selected_color = 2131099679;
        public static final int primary_color = 2131099966;
        public static final int primary_color_dark = 2131099967;

        private color() {
        }
    }

    public static final class dimen {
        public static final int alphabet_padding = 2131165271;
        public static final int alphabet_width = 2131165272;
        public static final int empty_space = 2131165372;
        public static final int font_large = 2131165378;
        public static final int font_medium = 2131165379;
        public static final int font_small = 2131165380;
        public static final int font_x_large = 2131165381;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165398;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131165399;
        public static final int item_touch_helper_swipe_escape_velocity = 2131165400;
        public static final int large_space = 2131165404;
        public static final int line_space = 2131165408;
        public static final int medium_space = 2131165475;
        public static final int small_space = 2131165711;
        public static final int xlarge_space = 2131165862;
        public static final int xxlarge_space = 2131165863;

        private dimen() {
        }
    }

    public static final class layout {
        public static final int fast_scroller = 2131492963;
        public static final int item_alphabet_layout = 2131492975;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131820591;

        private string() {
        }
    }

    public static final class styleable {
        public static final int[] RecyclerView = new int[]{16842948, 16842987, 16842993, 2130969032, 2130969033, 2130969034, 2130969035, 2130969036, 2130969202, 2130969520, 2130969602, 2130969627};
        public static final int RecyclerView_android_clipToPadding = 1;
        public static final int RecyclerView_android_descendantFocusability = 2;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 3;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        public static final int RecyclerView_layoutManager = 8;
        public static final int RecyclerView_reverseLayout = 9;
        public static final int RecyclerView_spanCount = 10;
        public static final int RecyclerView_stackFromEnd = 11;

        private styleable() {
        }
    }
}
