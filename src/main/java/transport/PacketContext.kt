package transport

/** The connection a packet is built for. */
class PacketContext
