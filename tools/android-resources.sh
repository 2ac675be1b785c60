#!/usr/bin/env bash
# Build step run by Maven (generate-sources): what the Android Gradle plugin would do.
# Unpacks the AARs that the dependency plugin copied, puts their classes on the class
# paths, links the app's and the AARs' resources with aapt, and writes an R class for
# the app and for each AAR package.
# Usage: tools/android-resources.sh TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail

target=$1
framework=$2
aar=$target/aar
rm -rf "$aar" "$target/generated-sources/r" "$target/merged-assets"
mkdir -p "$aar" "$target/generated-sources/r" "$target/merged-assets" "$target/classes" "$target/test-classes"

# Unpack each AAR; its classes go to the main or the test output folder.
unpack() { # folder-of-aars class-output-folder
  [ -d "$1" ] || return 0
  for f in "$1"/*.aar; do
    local dir=$aar/$(basename "$f" .aar)
    unzip -q -o "$f" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
    done
  done
}
unpack "$target/aars" "$target/classes"
unpack "$target/test-aars" "$target/test-classes"

# aapt v1 does not read some forms that newer AARs write.
for res in "$aar"/*/res; do
  [ -d "$res" ] || continue
  find "$res" -path '*/values*/*.xml' -print0 | xargs -0 -r perl -0 -pi -e '
    s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
    s/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="$1"/g;
    s/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="$1"/g;
    s/<dimen name="([^"]*)">([^<]*%)<\/dimen>/<item type="dimen" name="$1" format="fraction">$2<\/item>/g;
    s/<overlayable.*?<\/overlayable>//gs;'
  find "$res" -path '*/layout*/*.xml' -print0 | xargs -0 -r perl -pi -e 's/"\@id\//"\@+id\//g'
done

# One link of the app's resources (first, so they win) and every AAR's.
res_args=(-S src/main/res)
for res in "$aar"/*/res; do
  if [ -d "$res" ] && [ -n "$(ls -A "$res")" ]; then res_args+=(-S "$res"); fi
done
for assets in src/main/assets "$aar"/*/assets; do
  if [ -d "$assets" ]; then cp -r "$assets"/. "$target/merged-assets"/; fi
done
aapt package -f -m --auto-add-overlay --no-crunch --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res_args[@]}" -A "$target/merged-assets" \
  -I "$framework" --max-res-version 29 --output-text-symbols "$target" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

# An R class for each AAR package, with only its own symbols and the linked values.
for dir in "$aar"/*; do
  [ -s "$dir/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] || continue
  out=$target/generated-sources/r/${pkg//.//}
  [ -f "$out/R.java" ] && continue
  mkdir -p "$out"
  awk -v pkg="$pkg" '
    FNR == NR { key = $2 " " $3; $1 = $2 = $3 = ""; sub(/^ +/, ""); merged[key] = $0; next }
    { type[$2] = 1; key = $2 " " $3
      value = (key in merged) ? merged[key] : ($1 == "int[]" ? "{ }" : "0")
      lines[$2] = lines[$2] "    public static " $1 " " $3 " = " value ";\n" }
    END {
      print "package " pkg ";\n\npublic final class R {"
      for (t in type) printf "  public static final class %s {\n%s  }\n", t, lines[t]
      print "}"
    }' "$target/R.txt" "$dir/R.txt" > "$out/R.java"
done
