#!/usr/bin/env python3
"""Stand-in for the sensor device, a host these machines lack (not part of the program).

A small Modbus RTU slave. It reads requests on stdin and answers on stdout, which
stubs/sensor-standin.sh joins to a socat pseudo-terminal serial port. Each data file given as an
argument is one device with its own register table, in lines of this form ('#' starts a comment):

    address <n>                 the device address it answers at
    address-register <reg>      holding register with the device address; used at restart
    restart <reg> <value>       writing <value> to register <reg> restarts the device
    huks                        after the auto-connect magic word FF FE FD FC the device also
                                answers at address 1 until its restart
    <reg> <TYPE> <value>        holding registers from <reg>, a Data.Type value as Data.java
                                decodes it (a string value is the rest of the line)
    coil <n> <0|1>

Functions 01, 03, 05, 06 and 16. Writes persist for the run. An unknown register or coil gives
exception 02, an unknown function exception 01. Address 0 (broadcast) is never answered.
Python standard library only.
"""
import os
import select
import struct
import sys

MAGIC_WORD = b'\xff\xfe\xfd\xfc'
REGISTER_LENGTHS = {'BOOL': 1, 'UINT16': 1, 'INT16': 1, 'UINT32': 2, 'INT32': 2, 'FLOAT32': 2,
                    'TIMESTAMP': 4, 'STRING8_ADC': 8, 'STRING16_ADC': 8, 'STRING32': 16}


def crc16(data):
    """CRC-16/MODBUS"""
    crc = 0xFFFF
    for byte in data:
        crc ^= byte
        for _ in range(8):
            crc = (crc >> 1) ^ 0xA001 if crc & 1 else crc >> 1
    return crc


def encode(data_type, text):
    """The register bytes of a value, as Data.Type.encode makes them."""
    size = REGISTER_LENGTHS[data_type] * 2
    if data_type == 'BOOL':
        return b'\xff\xff' if text.strip().lower() in ('1', 'true') else b'\x00\x00'
    if data_type in ('UINT16', 'INT16'):
        return struct.pack('>H', int(text, 0) & 0xFFFF)
    if data_type in ('UINT32', 'INT32'):
        return struct.pack('>I', int(text, 0) & 0xFFFFFFFF)
    if data_type == 'FLOAT32':
        return struct.pack('>f', float(text))
    if data_type == 'TIMESTAMP':
        return struct.pack('>q', int(text, 0))
    chars = text.encode('ascii')
    out = bytearray(size)
    if data_type == 'STRING16_ADC':
        for i, c in enumerate(chars[:size // 2]):
            out[2 * i + 1] = c
    else:  # STRING8_ADC, STRING32: the two characters of a register swapped
        for i, c in enumerate(chars[:size]):
            out[2 * (i // 2) + 1 - i % 2] = c
    return bytes(out)


class Device:
    def __init__(self, path):
        self.name = os.path.basename(path)
        self.address = None
        self.address_register = None
        self.restart = None
        self.huks = False
        self.huks_alias = False
        self.registers = {}
        self.coils = {}
        with open(path, encoding='ascii') as f:
            for line in f:
                line = line.rstrip('\n')
                if not line.strip() or line.lstrip().startswith('#'):
                    continue
                words = line.split(None, 2)
                if words[0] == 'address':
                    self.address = int(words[1], 0)
                elif words[0] == 'address-register':
                    self.address_register = int(words[1], 0)
                elif words[0] == 'restart':
                    self.restart = (int(words[1], 0), int(words[2], 0))
                elif words[0] == 'huks':
                    self.huks = True
                elif words[0] == 'coil':
                    self.coils[int(words[1], 0)] = words[2].strip() == '1'
                else:
                    reg = int(words[0], 0)
                    value = encode(words[1], words[2] if len(words) > 2 else '')
                    for i in range(0, len(value), 2):
                        self.registers[reg + i // 2] = value[i:i + 2]
        if self.address is None:
            sys.exit('%s: no address' % path)

    def answers_at(self, address):
        return address == self.address or (self.huks_alias and address == 1)

    def do_restart(self):
        if self.address_register is not None:
            self.address = struct.unpack('>H', self.registers[self.address_register])[0]
        self.huks_alias = False

    def write_registers(self, start, words):
        for i, word in enumerate(words):
            self.registers[start + i] = word
        if self.restart is not None and self.restart[0] in range(start, start + len(words)):
            if struct.unpack('>H', words[self.restart[0] - start])[0] == self.restart[1]:
                self.do_restart()

    def handle(self, function, data):
        """The answer's PDU data for a request, or an exception code (an int)."""
        if function == 0x03:
            start, count = struct.unpack('>HH', data[:4])
            if not 1 <= count <= 125:
                return 3
            if any(r not in self.registers for r in range(start, start + count)):
                return 2
            return bytes([2 * count]) + b''.join(self.registers[r] for r in range(start, start + count))
        if function == 0x06:
            start = struct.unpack('>H', data[:2])[0]
            if start not in self.registers:
                return 2
            self.write_registers(start, [data[2:4]])
            return data[:4]
        if function == 0x10:
            start, count = struct.unpack('>HH', data[:4])
            if count < 1 or data[4] != 2 * count or len(data) != 5 + 2 * count:
                return 3
            if any(r not in self.registers for r in range(start, start + count)):
                return 2
            self.write_registers(start, [data[5 + 2 * i:7 + 2 * i] for i in range(count)])
            return data[:4]
        if function == 0x01:
            start, count = struct.unpack('>HH', data[:4])
            if not 1 <= count <= 2000:
                return 3
            if any(c not in self.coils for c in range(start, start + count)):
                return 2
            packed = bytearray((count + 7) // 8)
            for i in range(count):
                if self.coils[start + i]:
                    packed[i // 8] |= 1 << (i % 8)
            return bytes([len(packed)]) + bytes(packed)
        if function == 0x05:
            coil = struct.unpack('>H', data[:2])[0]
            if data[2:4] not in (b'\xff\x00', b'\x00\x00'):
                return 3
            if coil not in self.coils:
                return 2
            self.coils[coil] = data[2] == 0xFF
            return data[:4]
        return 1


def answer(devices, frame):
    """The answer frame to a request frame (CRC already checked), or None."""
    address, function, data = frame[0], frame[1], frame[2:-2]
    if address == 0:
        for device in devices:
            if function in (0x05, 0x06, 0x10):
                device.handle(function, data)
        return None
    device = next((d for d in devices if d.answers_at(address)), None)
    if device is None:
        return None
    try:
        result = device.handle(function, data)
    except (IndexError, struct.error):
        result = 3
    if isinstance(result, int):
        pdu = bytes([address, function | 0x80, result])
    else:
        pdu = bytes([address, function]) + result
    crc = crc16(pdu)
    return pdu + bytes([crc & 0xFF, crc >> 8])


def main():
    devices = [Device(path) for path in sys.argv[1:]]
    buffer = b''
    while True:
        # A frame ends at its CRC; a rest that stays incomplete for 50 ms is dropped.
        ready, _, _ = select.select([0], [], [], 0.05 if buffer else None)
        if not ready:
            buffer = b''
            continue
        data = os.read(0, 1024)
        if not data:
            return
        buffer += data
        if buffer.startswith(MAGIC_WORD):
            buffer = buffer[len(MAGIC_WORD):]
            for device in devices:
                device.huks_alias = device.huks_alias or device.huks
        if len(buffer) >= 4 and crc16(buffer) == 0:
            reply = answer(devices, buffer)
            buffer = b''
            if reply:
                os.write(1, reply)


if __name__ == '__main__':
    main()
