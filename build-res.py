#!/usr/bin/env python3
"""Android resource step of the Maven build (run by exec-maven-plugin in generate-sources).

Unpacks the aar libraries that dependency:copy-dependencies put in target/aars, puts their classes
into target/classes, merges their manifests into ours, fits their resources to Debian's aapt v1 and
runs aapt against API 29's framework-res to make R (for the app, the base modules and every library
package) and the resource apk that Robolectric loads.
"""
import os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

APP = "obdeno.blurvideo"
MODULES = ["obdeno.commonvideoeditor", "obdeno.basesettings", "obdeno.basefragment", "obdeno.baseffmpeg"]
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
ANDROID = "{http://schemas.android.com/apk/res/android}"
base, target = sys.argv[1], sys.argv[2]
aars, classes = os.path.join(target, "aars"), os.path.join(target, "classes")
gen, out = os.path.join(target, "generated-sources", "r"), os.path.join(target, "res-out")
ET.register_namespace("android", ANDROID[1:-1])
ET.register_namespace("tools", "http://schemas.android.com/tools")


def fit_for_aapt(res):
    """Rewrites library resources that aapt v1 rejects; folders for API 30 and up are left out."""
    for folder in os.listdir(res):
        path = os.path.join(res, folder)
        if re.search(r"-v(3\d|[4-9]\d)\b", folder):
            shutil.rmtree(path)
            continue
        for name in os.listdir(path):
            file = os.path.join(path, name)
            if not name.endswith(".xml"):
                continue
            text = open(file, encoding="utf-8").read()
            if folder.startswith("values"):
                text = re.sub(r"<id name=(\"[^\"]*\")\s*/>", r'<item type="id" name=\1/>', text)
                text = re.sub(r"<attr format=\"[^\"]*\" (name=\"android:)", r"<attr \1", text)
                text = re.sub(r"<dimen name=(\"[^\"]*\")>([^<]*%)</dimen>", r'<item type="dimen" name=\1>\2</item>', text)
            else:
                text = re.sub(r"\"@id/", "\"@+id/", text)
            open(file, "w", encoding="utf-8").write(text)


shutil.rmtree(out, ignore_errors=True)
os.makedirs(classes, exist_ok=True)
manifest = ET.parse(os.path.join(base, "src/main/AndroidManifest.xml"))
application = manifest.getroot().find("application")
components = {c.get(ANDROID + "name"): c for c in application}
packages, res_dirs = [], []
for aar in sorted(os.listdir(aars)):
    if not aar.endswith(".aar"):
        continue
    lib = os.path.join(out, aar[:-4])
    with zipfile.ZipFile(os.path.join(aars, aar)) as z:
        z.extractall(lib)
    libs = os.path.join(lib, "libs")
    for jar in [os.path.join(lib, "classes.jar")] + [os.path.join(libs, j) for j in (os.listdir(libs) if os.path.isdir(libs) else [])]:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes, [n for n in z.namelist() if n != "META-INF/MANIFEST.MF"])
    lib_manifest = ET.parse(os.path.join(lib, "AndroidManifest.xml")).getroot()
    packages.append(lib_manifest.get("package"))
    for component in lib_manifest.findall("application/*"):
        name = component.get(ANDROID + "name")
        for key, value in component.attrib.items():
            component.set(key, value.replace("${applicationId}", APP))
        if name in components:
            components[name].extend(component.findall("meta-data"))
        else:
            components[name] = component
            application.append(component)
    if os.path.isdir(os.path.join(lib, "res")) and os.listdir(os.path.join(lib, "res")):
        fit_for_aapt(os.path.join(lib, "res"))
        res_dirs.append(os.path.join(lib, "res"))

merged = os.path.join(out, "AndroidManifest.xml")
manifest.write(merged, encoding="utf-8", xml_declaration=True)
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", merged, "-S", os.path.join(base, "src/main/res")]
for res in res_dirs:
    command += ["-S", res]
command += ["-I", FRAMEWORK, "-J", gen, "-F", os.path.join(target, "resources.ap_")]
subprocess.run(command, check=True)

# R of the other packages: nested types that extend the app's R, so every constant is the app's.
r_file = os.path.join(gen, *APP.split("."), "R.java")
r_text = open(r_file).read()
open(r_file, "w").write(r_text.replace("public static final class", "public static class"))
types = re.findall(r"public static final class (\w+)", r_text)
for package in set(MODULES + packages) - {APP}:
    folder = os.path.join(gen, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    body = "".join("  public static final class %s extends %s.R.%s {}\n" % (t, APP, t) for t in types)
    open(os.path.join(folder, "R.java"), "w").write("package %s;\n\npublic final class R {\n%s}\n" % (package, body))

config = os.path.join(target, "test-classes", "com", "android", "tools")
os.makedirs(config, exist_ok=True)
open(os.path.join(config, "test_config.properties"), "w").write(
    "android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
    % (merged, os.path.join(target, "resources.ap_"), APP))
