#!/usr/bin/env bash
# Unpacks the AARs' classes into target/classes (target/test-classes for test AARs), stages the app's
# resources for aapt v1 and runs aapt: R.java for every package the sources import, and target/app.ap_.
# Arg: framework-res.apk to link against.
set -euo pipefail
fw=$1; T=target; app=com.tornetra.animal_elimination
mkdir -p $T/classes $T/test-classes $T/aar-res $T/generated-sources/r
unpack() { # aar, class dir, strip kotlin modules
  local a=$1 dir=$2 n; n=$(basename "$a" .aar); local x=$T/aar-x/$n
  rm -rf "$x"; mkdir -p "$x"; (cd "$x" && jar xf "$OLDPWD/$a")
  for j in "$x"/classes.jar "$x"/libs/*.jar; do [ -f "$j" ] && (cd "$dir" && jar xf "$OLDPWD/$j"); done
  [ "$3" = strip ] && rm -f "$dir"/META-INF/*.kotlin_module
  rm -rf "$dir"/META-INF/*.SF "$dir"/META-INF/*.RSA "$dir"/META-INF/*.DSA
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
    rm -rf $T/aar-res/$n; cp -r "$x/res" $T/aar-res/$n
    find $T/aar-res/$n -path '*/values*' -name '*.xml' -exec sed -i -E 's/<attr format="[^"]*" name="android:/<attr name="android:/g; s/(<attr name="android:[A-Za-z]+") format="[^"]*"/\1/g' {} +
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1 >> $T/aar-packages
  fi
}
if [ ! -f $T/aar/.done ] || [ pom.xml -nt $T/aar/.done ]; then
  rm -f $T/aar-packages; rm -rf $T/aar-res; mkdir -p $T/aar-res
  for a in $T/aar/main/*.aar; do unpack "$a" $T/classes keep; done
  for a in $T/aar/test/*.aar; do [ -f "$a" ] && unpack "$a" $T/test-classes strip; done
  touch $T/aar/.done
fi
# stage the app's resources: aapt v1 has no res/navigation and resolves @id/ only after @+id/
S=$T/res-staged; rm -rf $S; cp -r src/main/res $S
if [ -d $S/navigation ]; then mkdir -p $S/xml; mv $S/navigation/* $S/xml/; rmdir $S/navigation; fi
find $S -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g; s#@navigation/#@xml/#g' {} +
res=(-S $S); for d in $T/aar-res/*; do [ -d "$d" ] && res+=(-S "$d"); done
pk="com.tornetra.base:com.base:com.common.game:$(sort -u $T/aar-packages | grep -v "^$app\$" | paste -sd:)"
rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$fw" "${res[@]}" \
  -A src/main/assets -J $T/generated-sources/r -F $T/app.ap_ --extra-packages "$pk"
# R.navigation: the ids of the graphs aapt made under R.xml
navs=$(ls src/main/res/navigation 2>/dev/null | sed 's/\.xml$//' || true)
if [ -n "$navs" ]; then
  for r in $(find $T/generated-sources/r -name R.java); do
    body=""; for n in $navs; do body+="$(grep -m1 " int $n=" "$r")"$'\n'; done
    awk -v b="$body" '/public final class R \{/ {print; print "    public static final class navigation {"; printf "%s", b; print "    }"; next} {print}' "$r" > "$r.tmp" && mv "$r.tmp" "$r"
  done
fi
