package me.mitador.circularslider;

public final class R {
    private R() {}

    public static final class attr {
        public static final int angle = 0x7f030036;
        public static final int border_color = 0x7f03004f;
        public static final int border_gradient_colors = 0x7f030050;
        public static final int border_thickness = 0x7f030051;
        public static final int start_angle = 0x7f03015a;
        public static final int thumb_color = 0x7f03018f;
        public static final int thumb_image = 0x7f030190;
        public static final int thumb_size = 0x7f030191;

        private attr() {}
    }

    public static final class id {
        public static final int circular = 0x7f080037;

        private id() {}
    }

    public static final class layout {
        public static final int demo_slider = 0x7f0a0025;

        private layout() {}
    }

    public static final class string {
        public static final int app_name = 0x7f0c001f;

        private string() {}
    }

    public static final class styleable {
        public static final int[] CircularSlider = {0x7f030036, 0x7f03004f, 0x7f030050, 0x7f030051, 0x7f03015a, 0x7f03018f, 0x7f030190, 0x7f030191};
        public static final int CircularSlider_angle = 0;
        public static final int CircularSlider_border_color = 1;
        public static final int CircularSlider_border_gradient_colors = 2;
        public static final int CircularSlider_border_thickness = 3;
        public static final int CircularSlider_start_angle = 4;
        public static final int CircularSlider_thumb_color = 5;
        public static final int CircularSlider_thumb_image = 6;
        public static final int CircularSlider_thumb_size = 7;

        private styleable() {}
    }
}
