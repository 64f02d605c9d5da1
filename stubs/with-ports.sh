#!/usr/bin/env bash
# Test helper (not part of the program): makes the silent serial port /dev/ttyUSB0, a socat
# pseudo-terminal whose other end nothing reads or answers, runs the given command, then removes
# the port again. Tests that use the first listed port expect silence on it.
set -u
socat pty,raw,echo=0,link=/dev/ttyUSB0 pty,raw,echo=0,link=/tmp/evnelia-silent-end &
socat_pid=$!
for _ in $(seq 50); do [ -e /dev/ttyUSB0 ] && break; sleep 0.1; done
"$@"
rc=$?
kill "$socat_pid" 2>/dev/null
wait "$socat_pid" 2>/dev/null
exit $rc
