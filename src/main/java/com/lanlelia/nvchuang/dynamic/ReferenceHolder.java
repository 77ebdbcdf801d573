package com.lanlelia.nvchuang.dynamic;

import com.lanlelia.nvchuang.event.DynamicEventModel;

/**
 * Wraps a single DynamicEventModel reference that is set once at construction.
 */
public class ReferenceHolder
{
    public final DynamicEventModel eventModel;
    /** The same event, under the name most subscribers read. */
    public final DynamicEventModel event;

    public ReferenceHolder(DynamicEventModel eventModel)
    {
        this.eventModel = eventModel;
        this.event = eventModel;
    }

}
