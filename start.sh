#!/usr/bin/env bash
# Starts the stub server on loopback, then the app in Robolectric from its launcher activity:
# prints the first screen's texts and writes target/start-screen.png.
set -euo pipefail
cd "$(dirname "$0")"
PORT="${PORT:-8090}"
java stubs/server/StubServer.java "$PORT" &
SERVER=$!
trap 'kill $SERVER 2>/dev/null || true' EXIT
mvn -B -q test -Dtest=StartApp -Dserver.url="http://127.0.0.1:$PORT/" -Dsurefire.printSummary=false
