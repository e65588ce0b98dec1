package net.selvarel;

/** The language catalogue response. */
public class LanguagePackageResponse extends LanguageResponse {
}
