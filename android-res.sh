#!/bin/bash
# Run by Maven (generate-sources) from the project root with the build directory as its argument,
# after maven-dependency-plugin has copied every AAR to <build dir>/aars (default target/). Unpacks the AARs,
# puts their classes into <build dir>/classes,
# runs Debian's aapt (API 29) over src/main/res plus every AAR's res/ (and src/main/assets), and writes
#   <build dir>/resources.ap_          the resource apk Robolectric loads
#   <build dir>/generated-sources/r/   R.java for the app package and com.zalvidor.vaultcomms (all
#                                 resources) and one R.java per AAR package (its own R.txt symbols)
set -euo pipefail
root=$PWD
cd "${1:-target}"
rm -rf aar classes generated-sources/r
mkdir -p aar classes generated-sources/r
res=()
for f in aars/*.aar; do
  d=aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  unzip -qo "$d/classes.jar" -d classes
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
done
rm -r aars
# AARs are made for aapt2; for aapt 1: drop a format on android: attributes in a declare-styleable
# (constraintlayout 2.x), write <id name="x"/> as <item type="id" name="x"/> (lifecycle 2.3+,
# savedstate 1.1+), and let AAR layouts use an id before the line that declares it (material 1.3+)
sed -i -e 's/<attr format="[a-z|]*" name="android:/<attr name="android:/g' \
  -e 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' aar/*/res/values/values.xml
sed -i 's#="@id/#="@+id/#g' aar/*/res/layout*/*.xml
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" -A "$root/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages com.zalvidor.vaultcomms \
  --output-text-symbols . -J generated-sources/r -F resources.ap_
# an R class per AAR package: the symbols of the AAR's R.txt, with the ids aapt gave them (R.txt)
for d in aar/*; do
  if [ ! -s "$d/R.txt" ]; then continue; fi
  p=$(grep -o -m1 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
  o=generated-sources/r/$(echo "$p" | tr . /)
  mkdir -p "$o"
  awk -v p="$p" 'NR == FNR { k = $2 " " $3; $1 = $2 = $3 = ""; v[k] = substr($0, 4); next }
    ($2 " " $3) in v { t[$2] = t[$2] "    public static " $1 " " $3 " = " v[$2 " " $3] ";\n" }
    END { print "package " p ";\npublic final class R {"
          for (x in t) print "  public static final class " x " {\n" t[x] "  }"
          print "}" }' R.txt "$d/R.txt" > "$o/R.java"
done
