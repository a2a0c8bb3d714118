#!/usr/bin/env python3
"""Compiles src/main/AndroidManifest.xml and src/main/res with Debian's aapt (run by Maven).

Resources keep the ids of the first commit's R (src/main/R.java): a first pass lists what res/
defines, each of those names that the table holds is pinned (values/public.xml, and values/ids.xml
for ids, which aapt pins only when declared in values), and the second pass writes R into
target/generated-sources/r and the resources package that Robolectric loads
(target/robolectric/com/android/tools/test_config.properties).
usage: aapt.py TARGET_DIR"""
import os, re, subprocess, sys, tempfile

target = os.path.abspath(sys.argv[1])
manifest = os.path.abspath("src/main/AndroidManifest.xml")
framework = "/usr/share/android-framework-res/framework-res.apk"


def aapt(*args):
    subprocess.run(["aapt", "package", "-f", "-m", "-M", manifest, "-I", framework] + list(args),
                   check=True)


def table(path):
    ids, kind = {}, None
    for line in open(path, encoding="utf-8"):
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r"\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+);", line)
        if m:
            ids[(kind, m.group(1))] = m.group(2)
    return ids


given = table("src/main/R.java")
with tempfile.TemporaryDirectory() as first:
    aapt("-S", "src/main/res", "-J", first)
    defined = table(os.path.join(first, "com/branetra/schoolyard/R.java"))

pins = os.path.join(target, "res-pins")
os.makedirs(os.path.join(pins, "values"), exist_ok=True)
pinned = sorted(key for key in defined if key in given)
with open(os.path.join(pins, "values/public.xml"), "w", encoding="utf-8") as out:
    out.write("<resources>\n")
    for kind, name in pinned:
        out.write('  <public type="%s" name="%s" id="%s"/>\n' % (kind, name, given[(kind, name)]))
    out.write("</resources>\n")
with open(os.path.join(pins, "values/ids.xml"), "w", encoding="utf-8") as out:
    out.write("<resources>\n")
    for kind, name in pinned:
        if kind == "id":
            out.write('  <item type="id" name="%s"/>\n' % name)
    out.write("</resources>\n")

apk = os.path.join(target, "schoolyard.ap_")
os.makedirs(os.path.join(target, "generated-sources/r"), exist_ok=True)
aapt("-S", pins, "-S", "src/main/res", "--auto-add-overlay",
     "-J", os.path.join(target, "generated-sources/r"), "-F", apk)
config = os.path.join(target, "robolectric/com/android/tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as out:
    out.write("android_resource_apk=%s\nandroid_merged_manifest=%s\n"
              "android_custom_package=com.branetra.schoolyard\n" % (apk, manifest))
