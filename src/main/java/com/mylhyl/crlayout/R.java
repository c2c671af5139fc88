package com.mylhyl.crlayout;

public final class R {
  public static final class attr {
    public static final int empty_text=0x7f01015d;
    public static final int layoutManager=0x7f010105;
    public static final int load_animator=0x7f01015c;
    public static final int load_completed_text=0x7f01015b;
    public static final int load_indeterminate_drawable=0x7f01015a;
    public static final int load_layout=0x7f010158;
    public static final int load_text=0x7f010159;
    public static final int reverseLayout=0x7f010107;
    public static final int spanCount=0x7f010106;
    public static final int stackFromEnd=0x7f010108;
  }
  public static final class dimen {
    public static final int item_touch_helper_max_drag_scroll_per_frame=0x7f090084;
    public static final int item_touch_helper_swipe_escape_max_velocity=0x7f090085;
    public static final int item_touch_helper_swipe_escape_velocity=0x7f090086;
  }
  public static final class id {
    public static final int item_touch_helper_previous_elevation=0x7f0f0005;
  }
  public static final class styleable {
    public static final int[] RecyclerView={
      0x010100c4, 0x010100f1, 0x7f010105, 0x7f010106,
      0x7f010107, 0x7f010108
    };
    public static final int RecyclerView_android_orientation=0;
    public static final int RecyclerView_android_descendantFocusability=1;
    public static final int RecyclerView_layoutManager=2;
    public static final int RecyclerView_reverseLayout=4;
    public static final int RecyclerView_spanCount=3;
    public static final int RecyclerView_stackFromEnd=5;
    public static final int[] crLayout={
      0x7f010158, 0x7f010159, 0x7f01015a, 0x7f01015b,
      0x7f01015c, 0x7f01015d
    };
    public static final int crLayout_load_layout=0;
    public static final int crLayout_load_text=1;
    public static final int crLayout_load_completed_text=3;
    public static final int crLayout_load_indeterminate_drawable=2;
    public static final int crLayout_load_animator=4;
    public static final int crLayout_empty_text=5;
  };
}
