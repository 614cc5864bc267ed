#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs copied by maven-dependency-plugin,
# puts their classes on the class paths, and runs Debian's aapt to generate R (for the app and every
# AAR package) and the resources apk that Robolectric reads.
#   usage: android-resources.sh <build directory>
set -euo pipefail
out=$1
here=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
x=$out/aar/x
rm -rf "$x" "$out/generated-sources/r"
mkdir -p "$x" "$out/classes" "$out/test-classes" "$out/generated-sources/r"

res_args=()
packages=()
for aar in "$out"/aar/test/*.aar; do
	name=$(basename "$aar" .aar)
	dir=$x/$name
	mkdir -p "$dir"
	unzip -qo "$aar" -d "$dir"
	# compile scope goes with the main classes, the rest (runtime, test) with the test classes
	if [ -f "$out/aar/compile/$name.aar" ]; then dest=$out/classes; else dest=$out/test-classes; fi
	[ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$dest"
	pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
	[ -n "$pkg" ] && packages+=("$pkg")
	if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
		# aapt1 rejects <id name=".."/> and framework-res (API 29) lacks android:lStar
		find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i \
			-e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' \
			-e '/<attr name="android:lStar"\s*\/>/d' {} +
		res_args+=(-S "$dir/res")
	fi
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx 'com.m123.chat.android.library' | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
	-M "$here/src/main/AndroidManifest.xml" -S "$here/src/main/res" "${res_args[@]}" \
	-A "$here/src/main/assets" -I "$framework" \
	-J "$out/generated-sources/r" --extra-packages "$extra" \
	-F "$out/resources.ap_"

# ContextCompat colour lookups read ColorStateListItem_android_lStar: alias it to the app attribute
find "$out/generated-sources/r" -name R.java -exec sed -i \
	's/^\(\s*\)public static final int ColorStateListItem_lStar=\([0-9]*\);/&\n\1public static final int ColorStateListItem_android_lStar=\2;/' {} +

mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$out/resources.ap_
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_custom_package=com.m123.chat.android.library
EOF
