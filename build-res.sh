#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied, puts their classes on the class path and
# links the app's resources with theirs through Debian's aapt into R.java and one resource package.
# Usage: build-res.sh <aar dir> <classes dir> <R source dir> <resource package>
set -euo pipefail
aars=$1 classes=$2 rdir=$3 apk=$4
cd "$(dirname "$0")"
out=$aars/unpacked
rm -rf "$out" "$rdir" && mkdir -p "$out" "$classes" "$rdir"
res_args=() packages=(com.sina.jr.newshare.lib)
for aar in "$aars"/*.aar; do
    dir=$out/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$rdir" --extra-packages "$extra" -F "$apk"
