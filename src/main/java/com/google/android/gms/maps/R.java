package com.google.android.gms.maps;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int ambientEnabled;
        public static final int backgroundColor;
        public static final int cameraBearing;
        public static final int cameraMaxZoomPreference;
        public static final int cameraMinZoomPreference;
        public static final int cameraTargetLat;
        public static final int cameraTargetLng;
        public static final int cameraTilt;
        public static final int cameraZoom;
        public static final int latLngBoundsNorthEastLatitude;
        public static final int latLngBoundsNorthEastLongitude;
        public static final int latLngBoundsSouthWestLatitude;
        public static final int latLngBoundsSouthWestLongitude;
        public static final int liteMode;
        public static final int mapId;
        public static final int mapType;
        public static final int uiCompass;
        public static final int uiMapToolbar;
        public static final int uiRotateGestures;
        public static final int uiScrollGestures;
        public static final int uiScrollGesturesDuringRotateOrZoom;
        public static final int uiTiltGestures;
        public static final int uiZoomControls;
        public static final int uiZoomGestures;
        public static final int useViewLifecycle;
        public static final int zOrderOnTop;

        static {
            zOrderOnTop = 2130969984;
            useViewLifecycle = 2130969951;
            cameraZoom = 2130968754;
            cameraTilt = 2130968753;
            cameraTargetLng = 2130968752;
            cameraTargetLat = 2130968751;
            cameraMinZoomPreference = 2130968750;
            cameraMaxZoomPreference = 2130968749;
            cameraBearing = 2130968748;
            backgroundColor = 2130968659;
            uiZoomGestures = 2130969943;
            uiZoomControls = 2130969942;
            uiTiltGestures = 2130969941;
            uiScrollGesturesDuringRotateOrZoom = 2130969940;
            uiScrollGestures = 2130969939;
            uiRotateGestures = 2130969938;
            uiMapToolbar = 2130969937;
            uiCompass = 2130969936;
            mapType = 2130969370;
            mapId = 2130969369;
            liteMode = 2130969364;
            latLngBoundsSouthWestLongitude = 2130969267;
            latLngBoundsSouthWestLatitude = 2130969266;
            latLngBoundsNorthEastLongitude = 2130969265;
            latLngBoundsNorthEastLatitude = 2130969264;
            ambientEnabled = 2130968633;
        }

        private attr() {
        }
    }

    public static final class id {
        public static final int hybrid;
        public static final int none;
        public static final int normal;
        public static final int satellite;
        public static final int terrain;

        static {
            terrain = 2131362556;
            satellite = 2131362432;
            normal = 2131362326;
            none = 2131362325;
            hybrid = 2131362190;
        }

        private id() {
        }
    }

    public static final class styleable {
        public static final int[] MapAttrs;
        public static final int MapAttrs_ambientEnabled = 0;
        public static final int MapAttrs_backgroundColor = 1;
        public static final int MapAttrs_cameraBearing = 2;
        public static final int MapAttrs_cameraMaxZoomPreference = 3;
        public static final int MapAttrs_cameraMinZoomPreference = 4;
        public static final int MapAttrs_cameraTargetLat = 5;
        public static final int MapAttrs_cameraTargetLng = 6;
        public static final int MapAttrs_cameraTilt = 7;
        public static final int MapAttrs_cameraZoom = 8;
        public static final int MapAttrs_latLngBoundsNorthEastLatitude = 9;
        public static final int MapAttrs_latLngBoundsNorthEastLongitude = 10;
        public static final int MapAttrs_latLngBoundsSouthWestLatitude = 11;
        public static final int MapAttrs_latLngBoundsSouthWestLongitude = 12;
        public static final int MapAttrs_liteMode = 13;
        public static final int MapAttrs_mapId = 14;
        public static final int MapAttrs_mapType = 15;
        public static final int MapAttrs_uiCompass = 16;
        public static final int MapAttrs_uiMapToolbar = 17;
        public static final int MapAttrs_uiRotateGestures = 18;
        public static final int MapAttrs_uiScrollGestures = 19;
        public static final int MapAttrs_uiScrollGesturesDuringRotateOrZoom = 20;
        public static final int MapAttrs_uiTiltGestures = 21;
        public static final int MapAttrs_uiZoomControls = 22;
        public static final int MapAttrs_uiZoomGestures = 23;
        public static final int MapAttrs_useViewLifecycle = 24;
        public static final int MapAttrs_zOrderOnTop = 25;

        static {
            MapAttrs = new int[]{2130968633, 2130968659, 2130968748, 2130968749, 2130968750, 2130968751, 2130968752, 2130968753, 2130968754, 2130969264, 2130969265, 2130969266, 2130969267, 2130969364, 2130969369, 2130969370, 2130969936, 2130969937, 2130969938, 2130969939, 2130969940, 2130969941, 2130969942, 2130969943, 2130969951, 2130969984};
        }

        private styleable() {
        }
    }

}
