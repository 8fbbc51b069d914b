package com.iflytek.cyber.car.ui.view.bubble.model;

/**
 * A bubble that offers a list of options, each with a title and an optional subtitle.
 */
public class ActionListBubble {
    public static class Item {
        public String title;
        public String subTitle;
    }
}
