package com.lanlelia.nvchuang.dynamic;

import com.lanlelia.nvchuang.event.DynamicEventModel;

/**
 * Wraps a single DynamicEventModel reference that is set once at construction.
 */
public class ReferenceHolder
{
    public final DynamicEventModel eventModel;

    public ReferenceHolder(DynamicEventModel eventModel)
    {
        this.eventModel = eventModel;
    }

}
