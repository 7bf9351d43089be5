package ePart;

public final class R {
    private R() {}

    public static final class attr {
        public static int behindOffset = 2130903102;
        public static int behindScrollScale = 2130903103;
        public static int behindWidth = 2130903104;
        public static int fadeDegree = 2130903199;
        public static int fadeEnabled = 2130903200;
        public static int mode = 2130903275;
        public static int selectorDrawable = 2130903311;
        public static int selectorEnabled = 2130903312;
        public static int shadowDrawable = 2130903313;
        public static int shadowWidth = 2130903314;
        public static int touchModeAbove = 2130903378;
        public static int touchModeBehind = 2130903379;
        public static int viewAbove = 2130903393;
        public static int viewBehind = 2130903394;

        private attr() {}
    }

    public static final class id {
        public static int fullscreen = 2131230871;
        public static int left = 2131230903;
        public static int margin = 2131230914;
        public static int none = 2131230925;
        public static int right = 2131230989;
        public static int selected_view = 2131231013;
        public static int slidingmenumain = 2131231020;

        private id() {}
    }

    public static final class layout {
        public static int slidingmenumain = 2131427420;

        private layout() {}
    }

    public static final class styleable {
        public static int[] SlidingMenu = {
                R.attr.behindOffset,
                R.attr.behindScrollScale,
                R.attr.behindWidth,
                R.attr.fadeDegree,
                R.attr.fadeEnabled,
                R.attr.mode,
                R.attr.selectorDrawable,
                R.attr.selectorEnabled,
                R.attr.shadowDrawable,
                R.attr.shadowWidth,
                R.attr.touchModeAbove,
                R.attr.touchModeBehind,
                R.attr.viewAbove,
                R.attr.viewBehind
        };
        public static int SlidingMenu_behindOffset = 0;
        public static int SlidingMenu_behindScrollScale = 1;
        public static int SlidingMenu_behindWidth = 2;
        public static int SlidingMenu_fadeDegree = 3;
        public static int SlidingMenu_fadeEnabled = 4;
        public static int SlidingMenu_mode = 5;
        public static int SlidingMenu_selectorDrawable = 6;
        public static int SlidingMenu_selectorEnabled = 7;
        public static int SlidingMenu_shadowDrawable = 8;
        public static int SlidingMenu_shadowWidth = 9;
        public static int SlidingMenu_touchModeAbove = 10;
        public static int SlidingMenu_touchModeBehind = 11;
        public static int SlidingMenu_viewAbove = 12;
        public static int SlidingMenu_viewBehind = 13;

        private styleable() {}
    }
}
