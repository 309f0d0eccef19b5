package com.qualevio.armada;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black = 2131034145;

    public static int ic_launcher_background = 2131034181;

    public static int purple_200 = 2131034204;

    public static int purple_500 = 2131034205;

    public static int purple_700 = 2131034206;

    public static int teal_200 = 2131034219;

    public static int teal_700 = 2131034220;

    public static int white = 2131034225;
  }

  public static final class drawable {
    private drawable() {}

    public static int qualevio_logo = 2131165265;

    public static int bst_word_logo = 2131165266;

    public static int ic_launcher_background = 2131165304;

    public static int ic_launcher_foreground = 2131165305;

    public static int ic_truck_marker = 2131165313;
  }

  public static final class font {
    private font() {}

    public static int geist_bold = 2131230720;

    public static int geist_medium = 2131230721;

    public static int geist_mono_medium = 2131230722;

    public static int geist_mono_regular = 2131230723;

    public static int geist_mono_semibold = 2131230724;

    public static int geist_regular = 2131230725;

    public static int geist_semibold = 2131230726;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131558400;

    public static int ic_launcher_foreground = 2131558401;

    public static int ic_launcher_round = 2131558402;
  }

  public static final class raw {
    private raw() {}

    public static int qualevio_logo_reveal = 2131623936;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131689506;

    public static int com_google_firebase_crashlytics_mapping_file_id = 2131689529;

    public static int com_google_firebase_crashlytics_version_control_info = 2131689530;

    public static int firebase_database_url = 2131689560;

    public static int gcm_defaultSenderId = 2131689573;

    public static int google_api_key = 2131689574;

    public static int google_app_id = 2131689575;

    public static int google_crash_reporting_api_key = 2131689576;

    public static int google_storage_bucket = 2131689577;

    public static int project_id = 2131689656;
  }

  public static final class style {
    private style() {}

    public static int Theme_Armada = 2131755278;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 2131886080;

    public static int data_extraction_rules = 2131886081;

    public static int file_paths = 2131886082;
  }
}
