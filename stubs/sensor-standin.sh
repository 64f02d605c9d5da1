#!/usr/bin/env bash
# Stand-in for the sensor device, a host these machines lack (not part of the program).
# usage: bash stubs/sensor-standin.sh [LINK [DEVICE_FILE...]]
# Makes the socat pseudo-terminal serial port LINK (default /dev/ttyUSB1) whose other end is the
# Modbus RTU slave stubs/sensor_standin.py serving the given device files (default
# stubs/devices/*.dev). It keeps running, also while the program closes and reopens the port
# (ignoreeof), until it is killed. Paths must not contain spaces.
set -eu
dir=$(cd "$(dirname "$0")" && pwd)
link=${1:-/dev/ttyUSB1}
[ $# -gt 1 ] && shift || set -- "$dir"/devices/*.dev
exec socat pty,raw,echo=0,ignoreeof,link="$link" EXEC:"python3 $dir/sensor_standin.py $*"
