package com.trecyclerview.adapter;

import java.util.ArrayList;

/** Replacement for the trecyclerview library's item list (no registry serves it): a list of rows. */
public class ItemData extends ArrayList<Object> {
}
