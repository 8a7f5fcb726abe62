#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied (target/aars/<scope>) onto the class paths and runs
# Debian's aapt over the app's resources and theirs: R for the app and every AAR package, and resources.ap_.
set -euo pipefail
T=$1
cd "$(dirname "$0")/.."
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/test-classes"
res=()
pkgs=()
for scope in compile test; do
	dest="$T/classes"
	[ "$scope" = test ] && dest="$T/test-classes"
	for a in "$T/aars/$scope"/*.aar; do
		[ -f "$a" ] || continue
		d="$T/aar/$(basename "$a" .aar)"
		unzip -qo "$a" -d "$d"
		for j in "$d/classes.jar" "$d"/libs/*.jar; do
			[ -f "$j" ] && unzip -qo "$j" -d "$dest"
		done
		if [ "$scope" = compile ]; then
			[ -d "$d/res" ] && res+=(-S "$d/res")
			pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
		fi
	done
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
	-I /usr/share/android-framework-res/framework-res.apk \
	-S src/main/res "${res[@]}" "${assets[@]}" \
	--extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/resources.ap_"
