package com.iflytek.cyber.car.observer.custom.navigation;

import com.iflytek.cyber.car.ui.view.navigation.PoiResult;

import java.util.List;

/**
 * StartNavigation: {"type": {"name": "StartNavigation"}, "token": ..., "positions": [PoiResult...]}.
 * The last position is the destination.
 */
public class StartNavigationData {
    private String token;
    private List<PoiResult> positions;

    public String getToken() {
        return token;
    }

    public List<PoiResult> getPositions() {
        return positions;
    }
}
