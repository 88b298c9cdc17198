#!/bin/sh
# Builds the app and runs its tests. Everything is fetched online first; the tests then run offline in a private
# network namespace that has only loopback (with multicast on it), so nothing they do can leave this machine.
set -e
cd "$(dirname "$0")"
mvn -B -q test-compile surefire:test -Dtest=none -Dsurefire.failIfNoSpecifiedTests=false
exec unshare -n sh -c 'ip link set lo up && ip link set lo multicast on && ip route add 224.0.0.0/4 dev lo && mvn -B -o test "$@"' sh "$@"
