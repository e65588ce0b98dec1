package net.selvarel;

/** The language catalogue response. */
public class LanguagePackageResponse extends ApiResponse2 {
}
