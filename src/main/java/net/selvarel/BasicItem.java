package net.selvarel;

/** A catalogue item kind that ConfigFactory reads. */
public class BasicItem extends CatalogItem {
}
