#!/bin/bash
# Unpacks the AAR dependencies onto the class paths and builds R and the resource package with aapt.
set -e
cd "$(dirname "$0")/.."
T=target
unzip_to() { python3 -c 'import sys, zipfile; zipfile.ZipFile(sys.argv[1]).extractall(sys.argv[2])' "$1" "$2"; }
mkdir -p $T/classes $T/test-classes $T/aar $T/generated-sources/r
args=""
packages=""
for kind in main test; do
  out=$T/classes; [ $kind = test ] && out=$T/test-classes
  for aar in $(cd $T/aars/$kind 2>/dev/null && find . -name '*.aar' | sort); do
    dir=$PWD/$T/aar/$(echo "${aar#./}" | tr '/' '_')
    if [ ! -d "$dir" ]; then
      unzip_to "$T/aars/$kind/$aar" "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip_to "$jar" $out
    done
    if [ $kind = main ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
      args="$args -S $dir/res"
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      packages="$packages:$pkg"
    fi
  done
done
args="$args --extra-packages ${packages#:}"
echo "$args" > $T/aapt-args.txt
echo "$(cat $T/classpath.jars):$PWD/$T/classes" > $T/classpath.txt
assets=""
[ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$1" -S src/main/res $args $assets \
  -J $T/generated-sources/r -F $T/resources.ap_
