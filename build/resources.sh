#!/usr/bin/env bash
# Maven's generate-sources step: unpacks the AARs that target/aar holds (copy-dependencies),
# puts their classes on the class paths, runs Debian's aapt over the app's and the libraries'
# res to make R and the resources apk, and writes the test_config.properties Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar-res" "$t/generated-sources/r"
mkdir -p "$t/aar-res" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"

res_args=() packages=()
for scope in compile runtime test; do
  for aar in "$t"/aar/"$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$t/aar-res/$name"
    unzip -qo "$aar" -d "$dir"
    classes="$t/classes"
    [ "$scope" = test ] && classes="$t/test-classes"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$classes"
    done
    [ "$scope" = test ] && continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res_args+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done

# aapt v1 knows API 29: patch the newer library res on the unpacked copies.
find "$t/aar-res" -type d -path '*/res/*-v[3-9][0-9]*' -prune -exec rm -rf {} +
find "$t/aar-res" -path '*/res/*' -name '*.xml' -print0 | xargs -0 perl -0pi -e '
  s/<id name=("[^"]*")\s*\/>/<item type="id" name=$1\/>/g;
  s/"\@id\//"\@+id\//g;
  s/(<attr\b[^>]*?)\s+format="[^"]*"([^>]*name="android:)/$1$2/g;
  s/(<attr\b[^>]*name="android:[^"]*"[^>]*?)\s+format="[^"]*"/$1/g;
  s/<dimen name=("[^"]*")>([0-9.]+%)<\/dimen>/<item name=$1 type="fraction">$2<\/item>/g;
  s/<item name="android:lStar">[^<]*<\/item>//g;
  s/<attr name="android:lStar"\s*\/>/<attr name="android_lStar"\/>/g;
  s/\s+android:lStar="[^"]*"//g;
'
# Percent dimens became fractions: their uses follow.
for name in $(grep -rhoE '<item name="[^"]+" type="fraction">[0-9.]+%' "$t/aar-res" | cut -d'"' -f2 | sort -u); do
  grep -rlF "@dimen/$name" "$t/aar-res" | xargs -r sed -i "s|@dimen/$name\b|@fraction/$name|g"
done
# material's <macro name="m">value</macro>: each @macro/m use takes the value.
macros=$(find "$t/aar-res" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 perl -ne \
  'print "$1\t$2\n" while /<macro name="([^"]+)">([^<]*)<\/macro>/g')
if [ -n "$macros" ]; then
  printf '%s\n' "$macros" > "$t/macros.tsv"
  find "$t/aar-res" -path '*/res/*' -name '*.xml' -print0 | xargs -0 perl -pi -e '
    BEGIN { open my $f, "<", "'"$t"'/macros.tsv"; while (<$f>) { chomp; my ($k, $v) = split /\t/; $m{$k} = $v } }
    s/<macro name="[^"]+">[^<]*<\/macro>//g;
    s/\@macro\/([\w.]+)/exists $m{$1} ? $m{$1} : "\@macro\/$1"/ge;'
fi
dummy="$t/aar-res/dummy-attrs/res/values"
mkdir -p "$dummy"
echo '<resources><attr name="android_lStar" format="string"/></resources>' > "$dummy/attrs.xml"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -S "$t/aar-res/dummy-attrs/res" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"

root=$(pwd)
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$t/resources.ap_
android_custom_package=com.talnora.nfc
EOF
