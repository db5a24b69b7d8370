#!/usr/bin/env bash
# Unpacks the support library's AARs (classes onto the class path, res/ for aapt) and links the
# app's resources with Debian's aapt into R classes and the resource package Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
rm -rf "$out/aar-unpacked" "$out/generated-sources/r"
mkdir -p "$out/aar-unpacked" "$out/generated-sources/r" "$out/classes"
res_args=()
packages=()
for aar in "$out"/aar/*.aar; do
	name=$(basename "$aar" .aar)
	dir="$out/aar-unpacked/$name"
	unzip -q -o "$aar" -d "$dir"
	if [ -f "$dir/classes.jar" ]; then
		unzip -q -o "$dir/classes.jar" -d "$out/classes"
	fi
	if [ -d "$dir/res" ]; then
		res_args+=(-S "$dir/res")
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
	fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk \
	-J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$extra"
