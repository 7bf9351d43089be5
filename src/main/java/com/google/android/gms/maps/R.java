package com.google.android.gms.maps;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int ambientEnabled = 0x7f03002e;
        public static int backgroundColor = 0x7f030038;
        public static int cameraBearing = 0x7f030050;
        public static int cameraMaxZoomPreference = 0x7f030051;
        public static int cameraMinZoomPreference = 0x7f030052;
        public static int cameraTargetLat = 0x7f030053;
        public static int cameraTargetLng = 0x7f030054;
        public static int cameraTilt = 0x7f030055;
        public static int cameraZoom = 0x7f030056;
        public static int latLngBoundsNorthEastLatitude = 0x7f0300c7;
        public static int latLngBoundsNorthEastLongitude = 0x7f0300c8;
        public static int latLngBoundsSouthWestLatitude = 0x7f0300c9;
        public static int latLngBoundsSouthWestLongitude = 0x7f0300ca;
        public static int liteMode = 0x7f0300e3;
        public static int mapId = 0x7f0300e6;
        public static int mapType = 0x7f0300e7;
        public static int uiCompass = 0x7f030158;
        public static int uiMapToolbar = 0x7f030159;
        public static int uiRotateGestures = 0x7f03015a;
        public static int uiScrollGestures = 0x7f03015b;
        public static int uiScrollGesturesDuringRotateOrZoom = 0x7f03015c;
        public static int uiTiltGestures = 0x7f03015d;
        public static int uiZoomControls = 0x7f03015e;
        public static int uiZoomGestures = 0x7f03015f;
        public static int useViewLifecycle = 0x7f030160;
        public static int zOrderOnTop = 0x7f03016f;

        private attr() {
        }
    }

    public static final class id {
        public static int hybrid = 0x7f08009f;
        public static int none = 0x7f0800cd;
        public static int normal = 0x7f0800ce;
        public static int satellite = 0x7f080112;
        public static int terrain = 0x7f08014c;

        private id() {
        }
    }

    public static final class styleable {
        public static int MapAttrs_ambientEnabled = 0;
        public static int MapAttrs_backgroundColor = 1;
        public static int MapAttrs_cameraBearing = 2;
        public static int MapAttrs_cameraMaxZoomPreference = 3;
        public static int MapAttrs_cameraMinZoomPreference = 4;
        public static int MapAttrs_cameraTargetLat = 5;
        public static int MapAttrs_cameraTargetLng = 6;
        public static int MapAttrs_cameraTilt = 7;
        public static int MapAttrs_cameraZoom = 8;
        public static int MapAttrs_latLngBoundsNorthEastLatitude = 9;
        public static int MapAttrs_latLngBoundsNorthEastLongitude = 10;
        public static int MapAttrs_latLngBoundsSouthWestLatitude = 11;
        public static int MapAttrs_latLngBoundsSouthWestLongitude = 12;
        public static int MapAttrs_liteMode = 13;
        public static int MapAttrs_mapId = 14;
        public static int MapAttrs_mapType = 15;
        public static int MapAttrs_uiCompass = 16;
        public static int MapAttrs_uiMapToolbar = 17;
        public static int MapAttrs_uiRotateGestures = 18;
        public static int MapAttrs_uiScrollGestures = 19;
        public static int MapAttrs_uiScrollGesturesDuringRotateOrZoom = 20;
        public static int MapAttrs_uiTiltGestures = 21;
        public static int MapAttrs_uiZoomControls = 22;
        public static int MapAttrs_uiZoomGestures = 23;
        public static int MapAttrs_useViewLifecycle = 24;
        public static int MapAttrs_zOrderOnTop = 25;
        public static int[] MapAttrs = {R.attr.ambientEnabled, R.attr.backgroundColor, R.attr.cameraBearing, R.attr.cameraMaxZoomPreference, R.attr.cameraMinZoomPreference, R.attr.cameraTargetLat, R.attr.cameraTargetLng, R.attr.cameraTilt, R.attr.cameraZoom, R.attr.latLngBoundsNorthEastLatitude, R.attr.latLngBoundsNorthEastLongitude, R.attr.latLngBoundsSouthWestLatitude, R.attr.latLngBoundsSouthWestLongitude, R.attr.liteMode, R.attr.mapId, R.attr.mapType, R.attr.uiCompass, R.attr.uiMapToolbar, R.attr.uiRotateGestures, R.attr.uiScrollGestures, R.attr.uiScrollGesturesDuringRotateOrZoom, R.attr.uiTiltGestures, R.attr.uiZoomControls, R.attr.uiZoomGestures, R.attr.useViewLifecycle, R.attr.zOrderOnTop};

        private styleable() {
        }
    }
}
