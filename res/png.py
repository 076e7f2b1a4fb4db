"""Writes PNG files with the standard library only: RGBA images from a pixel function."""
import struct
import zlib


def _chunk(kind, data):
    body = kind + data
    return struct.pack('>I', len(data)) + body + struct.pack('>I', zlib.crc32(body) & 0xffffffff)


def rgba(width, height, pixel):
    """pixel(x, y) returns (r, g, b, a)."""
    raw = b''
    for y in range(height):
        raw += b'\0' + b''.join(struct.pack('BBBB', *pixel(x, y)) for x in range(width))
    return (b'\x89PNG\r\n\x1a\n'
            + _chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 6, 0, 0, 0))
            + _chunk(b'IDAT', zlib.compress(raw, 9))
            + _chunk(b'IEND', b''))


def blank(width=1, height=1, colour=(0, 0, 0, 0)):
    """A placeholder image of one colour."""
    return rgba(width, height, lambda x, y: colour)
