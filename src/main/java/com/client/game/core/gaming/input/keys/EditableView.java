package com.client.game.core.gaming.input.keys;

/** A view that the player can move and resize in the key editor. */
public interface EditableView {
    void setEditMode(boolean edit);
}
