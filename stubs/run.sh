#!/bin/bash
# Stand-in runner: starts stubs.Services (news service + proxy, stand-ins for the mNews servers and the
# operator proxy) in the background, waits for their ports, runs MicroEmulator on target/mnews.jad,
# and stops the stand-ins when the emulator exits.
# Usage: stubs/run.sh [emulator options...]   env: NEWS_PORT (8090), STUBS_LOG,
# NOTICE10, NOTICE9 ("text|link": the service sends a type 10 or type 9 notice)
cd "$(dirname "$0")/.." || exit 1
MJ=~/.m2/repository/org/microemu/microemulator/2.0.4/microemulator-2.0.4.jar
[ -f "$MJ" ] || mvn -q dependency:get -Dartifact=org.microemu:microemulator:2.0.4 || exit 1
[ -f target/mnews.jad ] || mvn -q -DskipTests package || exit 1
NEWS_PORT=${NEWS_PORT:-8090}
PROXY_PORT=8989 # the JAD's Proxy-Host
STUBS=target/mnews-stubs.jar
[ -f "$STUBS" ] || STUBS=target/classes

if [ -n "$STUBS_LOG" ]; then exec 3>"$STUBS_LOG"; else exec 3>&1; fi
java -cp "$STUBS" stubs.Services --port "$NEWS_PORT" --proxy-port "$PROXY_PORT" --data stubs/data ${NOTICE10:+--notice10 "$NOTICE10"} ${NOTICE9:+--notice9 "$NOTICE9"} >&3 2>&1 &
SERVICES=$!
trap 'kill $SERVICES 2>/dev/null' EXIT
trap 'exit 130' INT TERM

for p in "$NEWS_PORT" "$PROXY_PORT"; do
  for i in $(seq 100); do
    kill -0 $SERVICES 2>/dev/null || { echo "stubs.Services exited (port in use?)" >&2; exit 1; }
    (exec 4<>/dev/tcp/127.0.0.1/$p) 2>/dev/null && break
    sleep 0.2
  done
  (exec 4<>/dev/tcp/127.0.0.1/$p) 2>/dev/null || { echo "port $p does not answer" >&2; exit 1; }
done

java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$NEWS_PORT" -Dstubs.newsService=127.0.0.1:"$NEWS_PORT" \
  -cp "$STUBS:$MJ" org.microemu.app.Main "$@" target/mnews.jad
