package net.selvarel;

/** A catalogue item kind that ConfigFactory reads. */
public class ApiItem2 extends CatalogItem {
}
