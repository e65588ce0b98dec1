package net.selvarel;

/** The language catalogue request. */
public class LanguagePackageRequest extends PackageInfoRequest {
}
