package com.hyphenate.chatuidemo.domain;

/**
 * How avatars are drawn (see EaseImageView): shape 0 leaves the picture as it is, 1 is a circle,
 * 2 a rectangle with rounded corners of the given radius (px). A border width or colour of 0 means
 * no border. One shared instance comes from EaseUI.getAvatarOptions().
 */
public class EaseAvatarOptions {
    private int avatarShape;
    private int avatarRadius;
    private int avatarBorderWidth;
    private int avatarBorderColor;

    public int getAvatarShape() {
        return avatarShape;
    }

    public void setAvatarShape(int avatarShape) {
        this.avatarShape = avatarShape;
    }

    public int getAvatarRadius() {
        return avatarRadius;
    }

    public void setAvatarRadius(int avatarRadius) {
        this.avatarRadius = avatarRadius;
    }

    public int getAvatarBorderWidth() {
        return avatarBorderWidth;
    }

    public int getAvatarBorderColor() {
        return avatarBorderColor;
    }
}
