package com.weather.pangea.graphics;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.atomic.AtomicBoolean;

public class NativeBuffer
{
    private final ByteBuffer buffer;

    /**
     * Makes sure deallocateBuffer runs at most once, even if destroy and the finalizer race.
     */
    private final AtomicBoolean destroyed = new AtomicBoolean();

    private NativeBuffer(ByteBuffer buffer)
    {
        this.buffer = buffer;
    }

    public static NativeBuffer allocate(int bytesSize)
    {
        // The memory comes from the native allocator and must be returned through destroy. Without
        // the native library (not in this tree) a direct buffer in native byte order stands in.
        return new NativeBuffer(LibraryLoader.isLoaded() ? allocateBuffer(bytesSize)
                : ByteBuffer.allocateDirect(bytesSize).order(ByteOrder.nativeOrder()));
    }

    @Override
    protected void finalize() throws Throwable
    {
        // this is just a precaution. Clients should call this on their own.
        destroy();
        super.finalize();
    }

    public void destroy()
    {
        // use atomic boolean so we don't destroy twice.
        if (destroyed.compareAndSet(false, true) && LibraryLoader.isLoaded())
        {
            deallocateBuffer(buffer);
        }
    }

    @ConcurrentAccessible
    @ReadsUnsafeMemory
    public ByteBuffer getBuffer()
    {
        // This only blocks new access. A ByteBuffer fetched before destroy must not be used
        // afterward.
        if (destroyed.get())
        {
            throw new IllegalStateException("Cannot use buffer after it has been destroyed");
        }
        return buffer;
    }

    @Override
    public String toString()
    {
        return "NativeBuffer{" +
            "buffer=" + buffer +
            '}';
    }

    static native ByteBuffer allocateBuffer(int bytesSize);

    static native void deallocateBuffer(ByteBuffer buffer);

    static
    {
        LibraryLoader.loadLibrary();
    }
}
