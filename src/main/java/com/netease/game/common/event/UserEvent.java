/*
 * Identifies a counted event by name and tag, using the name as the tag when none is given; two
 * events with a non-empty name are equal when both name and tag match.
 */
package com.netease.game.common.event;

import com.netease.game.common.util.Tools;

public class UserEvent {
    private String name;
    private String tag;

    public UserEvent(String name, String tag) {
        super();
        this.name = name;
        this.tag = tag;
        if (Tools.isEmpty(tag))
            this.tag = name;
    }

    public String getName() {
        return name;
    }

    public String getTag() {
        return tag;
    }

    @Override
    public boolean equals(Object o) {
        boolean b = false;
        // tag is never null here: when name is non-empty, the constructor has replaced an empty
        // tag with the name. Otherwise the comparison falls back to identity.
        if (!Tools.isEmpty(name) && o != null && o instanceof UserEvent) {
            UserEvent userEvent = (UserEvent) o;
            b = name.equals(userEvent.getName()) && tag.equals(userEvent.getTag());
        } else {
            b = super.equals(o);
        }
        return b;
    }
}
