/*
 * Named list type, so the full element type can be given as a single class.
 */
package com.alrevio.motutv1.model;

import java.util.ArrayList;

public class ChannelTypeList extends ArrayList<ChannelType> {
}
