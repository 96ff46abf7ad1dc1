package com.u3d.ball2048.resources;

public final class R {
  private R() {}

  public static final class xml {
    public static final int file_paths = 0x7f0f0006;
    public static final int net_config = 0x7f0f0009;
    
    private xml() {}
  }

  public static final class layout {
    public static final int dlg_dislike_custom = 0x7f090025;
    
    private layout() {}
  }

  public static final class id {
    public static final int lv_dislike_custom = 0x7f07018f;
    
    private id() {}
  }
}
