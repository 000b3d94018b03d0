#!/usr/bin/env bash
# Starts the API server stand-in with its sample data and the app under Robolectric from its launcher intent
# (src/test/java/.../AppStart.java); prints each screen reached and writes PNGs to target/screens; stops the server.
set -eu
cd "$(dirname "$0")"
mkdir -p target
port=$(python3 -c 'import socket; s = socket.socket(); s.bind(("127.0.0.1", 0)); print(s.getsockname()[1])')
python3 stubs/api_server/server.py --port "$port" --data stubs/api_server/data > target/api-server.log 2>&1 &
server=$!
trap 'kill $server' EXIT
until python3 -c "import socket; socket.create_connection(('127.0.0.1', $port), 1)" 2>/dev/null; do sleep 0.2; done
mvn -B -q "$@" test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
    -Dapi.url="http://127.0.0.1:$port/api/operation-request_v2/"
